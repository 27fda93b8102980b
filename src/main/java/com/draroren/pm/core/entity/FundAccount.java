package com.draroren.pm.core.entity;

public class FundAccount {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
