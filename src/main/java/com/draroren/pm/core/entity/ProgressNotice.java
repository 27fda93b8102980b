package com.draroren.pm.core.entity;

public class ProgressNotice {
	private String new_progress_id;
	private String project_id;
	private String project_name;
	private String item_name;
	private String remark_info;
	private String is_read;

	public String getNew_progress_id() {
		return new_progress_id;
	}

	public void setNew_progress_id(String new_progress_id) {
		this.new_progress_id = new_progress_id;
	}

	public String getProject_id() {
		return project_id;
	}

	public void setProject_id(String project_id) {
		this.project_id = project_id;
	}

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getRemark_info() {
		return remark_info;
	}

	public void setRemark_info(String remark_info) {
		this.remark_info = remark_info;
	}

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}
}
