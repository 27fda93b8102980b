package com.draroren.pm.core.entity;

import java.util.List;

public class ContentNode {
	private String id;
	private String name;
	private String title;
	private String content;
	private String time;
	private String url;
	private String addPolicyPower;
	private List<ContentNode> lists;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAddPolicyPower() {
		return addPolicyPower;
	}

	public void setAddPolicyPower(String addPolicyPower) {
		this.addPolicyPower = addPolicyPower;
	}

	public List<ContentNode> getLists() {
		return lists;
	}

	public void setLists(List<ContentNode> lists) {
		this.lists = lists;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}
}
