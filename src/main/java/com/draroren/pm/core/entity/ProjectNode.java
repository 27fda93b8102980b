package com.draroren.pm.core.entity;

public class ProjectNode {
	private String id;
	private String name;
	private String projectId;
	private String startTime;
	private String nodeStatus;
	private String nodeStatusName;
	private String zan;
	private String applause;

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

	public String getProjectId() {
		return projectId;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getNodeStatus() {
		return nodeStatus;
	}

	public String getNodeStatusName() {
		return nodeStatusName;
	}

	public String getZan() {
		return zan;
	}

	public String getApplause() {
		return applause;
	}
}
