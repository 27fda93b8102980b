package com.draroren.pm.core.entity;

public class AccountBalance extends FundAccount {
	private String year;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
