package com.draroren.pm.core.entity;

public class UserInfo {
	private String userId;
	private String userRealName;
	private String tel;
	private String image;
	private String departmentName;
	private String token;
	private String taskPower;
	private String progressReportPower;
	private String approval_num;
	private String progress_num;
	private String problem_num;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTaskPower() {
		return taskPower;
	}

	public void setTaskPower(String taskPower) {
		this.taskPower = taskPower;
	}

	public String getProgressReportPower() {
		return progressReportPower;
	}

	public void setProgressReportPower(String progressReportPower) {
		this.progressReportPower = progressReportPower;
	}

	public String getApproval_num() {
		return approval_num;
	}

	public void setApproval_num(String approval_num) {
		this.approval_num = approval_num;
	}

	public String getProgress_num() {
		return progress_num;
	}

	public void setProgress_num(String progress_num) {
		this.progress_num = progress_num;
	}

	public String getProblem_num() {
		return problem_num;
	}

	public void setProblem_num(String problem_num) {
		this.problem_num = problem_num;
	}
}
