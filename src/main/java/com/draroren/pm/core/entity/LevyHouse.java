package com.draroren.pm.core.entity;

public class LevyHouse {
	private String levy_id;
	private String levy_name;
	private String name;
	private String home_num;
	private String home_amount;
	private String area;

	public String getLevy_id() {
		return levy_id;
	}

	public void setLevy_id(String levy_id) {
		this.levy_id = levy_id;
	}

	public String getLevy_name() {
		return levy_name;
	}

	public void setLevy_name(String levy_name) {
		this.levy_name = levy_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHome_num() {
		return home_num;
	}

	public void setHome_num(String home_num) {
		this.home_num = home_num;
	}

	public String getHome_amount() {
		return home_amount;
	}

	public void setHome_amount(String home_amount) {
		this.home_amount = home_amount;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
