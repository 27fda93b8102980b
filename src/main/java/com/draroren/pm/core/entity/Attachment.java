package com.draroren.pm.core.entity;

import java.io.Serializable;

public class Attachment implements Serializable {
	private String id;
	private String name;
	private String url;
	private String yuanId;
	private boolean check;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getYuanId() {
		return yuanId;
	}

	public void setYuanId(String yuanId) {
		this.yuanId = yuanId;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
