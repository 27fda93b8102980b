package com.draroren.pm.core.entity;

import java.util.List;

public class AreaSummary {
	private String title;
	private String area_sum;
	private String floor_area;
	private List<LevyHouse> detail;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArea_sum() {
		return area_sum;
	}

	public void setArea_sum(String area_sum) {
		this.area_sum = area_sum;
	}

	public String getFloor_area() {
		return floor_area;
	}

	public void setFloor_area(String floor_area) {
		this.floor_area = floor_area;
	}

	public List<LevyHouse> getDetail() {
		return detail;
	}

	public void setDetail(List<LevyHouse> detail) {
		this.detail = detail;
	}
}
