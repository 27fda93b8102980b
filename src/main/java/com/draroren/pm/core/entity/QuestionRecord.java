package com.draroren.pm.core.entity;

public class QuestionRecord extends ProblemReportEntity {
	private String is_read;

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getIs_read() {
		return is_read;
	}
}
