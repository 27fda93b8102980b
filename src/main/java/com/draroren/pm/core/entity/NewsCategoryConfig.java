package com.draroren.pm.core.entity;

import java.util.List;

public class NewsCategoryConfig {
	private String goodNews;
	private String abnormalNews;
	private String goodNewsPower;
	private String abnormalNewsPower;
	private List<Category> categoryList;

	public String getGoodNews() {
		return goodNews;
	}

	public void setGoodNews(String goodNews) {
		this.goodNews = goodNews;
	}

	public String getAbnormalNews() {
		return abnormalNews;
	}

	public void setAbnormalNews(String abnormalNews) {
		this.abnormalNews = abnormalNews;
	}

	public String getGoodNewsPower() {
		return goodNewsPower;
	}

	public void setGoodNewsPower(String goodNewsPower) {
		this.goodNewsPower = goodNewsPower;
	}

	public String getAbnormalNewsPower() {
		return abnormalNewsPower;
	}

	public void setAbnormalNewsPower(String abnormalNewsPower) {
		this.abnormalNewsPower = abnormalNewsPower;
	}

	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}
}
