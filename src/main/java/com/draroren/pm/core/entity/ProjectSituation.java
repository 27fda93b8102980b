package com.draroren.pm.core.entity;

import java.util.List;

public class ProjectSituation {
	private String id;
	private String name;
	private List<ProjectNode> nodeList;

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

	public List<ProjectNode> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<ProjectNode> nodeList) {
		this.nodeList = nodeList;
	}
}
