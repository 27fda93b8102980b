package com.draroren.pm.core.entity;

public class ViewFlowEntity {
	private String imgUrl;
	private String summary;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getSummary() {
		return summary;
	}
}
