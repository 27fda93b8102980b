package com.draroren.pm.core.entity;

public class WorkItem {
	private String projectId;
	private String projectItemId;
	private String title;
	private String name;
	private String summary;
	private String time;
	private String type;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectItemId() {
		return projectItemId;
	}

	public void setProjectItemId(String projectItemId) {
		this.projectItemId = projectItemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
