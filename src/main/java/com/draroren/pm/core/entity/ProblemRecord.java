package com.draroren.pm.core.entity;

public class ProblemRecord {
	private String id;
	private String name;
	private String state;
	private String questionLevel;
	private String hasRead;
	private String readPower;
	private String missTime;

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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setQuestionLevel(String questionLevel) {
		this.questionLevel = questionLevel;
	}

	public void setHasRead(String hasRead) {
		this.hasRead = hasRead;
	}

	public void setReadPower(String readPower) {
		this.readPower = readPower;
	}

	public String getMissTime() {
		return missTime;
	}

	public void setMissTime(String missTime) {
		this.missTime = missTime;
	}
}
