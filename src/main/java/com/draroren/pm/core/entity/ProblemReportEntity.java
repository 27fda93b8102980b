package com.draroren.pm.core.entity;

public class ProblemReportEntity {
	private String question_content;
	private String create_time;
	private String question_status;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestion_content() {
		return question_content;
	}

	public void setQuestion_content(String question_content) {
		this.question_content = question_content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getQuestion_status() {
		return question_status;
	}

	public void setQuestion_status(String question_status) {
		this.question_status = question_status;
	}
}
