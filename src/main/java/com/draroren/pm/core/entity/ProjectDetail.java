package com.draroren.pm.core.entity;

import java.io.Serializable;
import java.util.List;

public class ProjectDetail implements Serializable {
	private String projectId;
	private String projectItemId;
	private String projectManager;
	private String tel;
	private String startTime;
	private String expectCompleteTime;
	private String actualCompleteTime;
	private String delayDay;
	private String status;
	private String questionLevel;
	private String remarkInfo;
	private List<String> contentList;
	private String picPermission;
	private String remarkPermission;
	private String statusPermission;
	private List<String> imageList;
	private List<Attachment> imageIdList;
	private String applause;
	private List<Approver> applauseList;
	private String hasRead;
	private List<Reply> hasReadList;
	private String markPower;
	private String missTime;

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

	public String getProjectManager() {
		return projectManager;
	}

	public void setProjectManager(String projectManager) {
		this.projectManager = projectManager;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getExpectCompleteTime() {
		return expectCompleteTime;
	}

	public void setExpectCompleteTime(String expectCompleteTime) {
		this.expectCompleteTime = expectCompleteTime;
	}

	public String getActualCompleteTime() {
		return actualCompleteTime;
	}

	public void setActualCompleteTime(String actualCompleteTime) {
		this.actualCompleteTime = actualCompleteTime;
	}

	public String getDelayDay() {
		return delayDay;
	}

	public void setDelayDay(String delayDay) {
		this.delayDay = delayDay;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getQuestionLevel() {
		return questionLevel;
	}

	public void setQuestionLevel(String questionLevel) {
		this.questionLevel = questionLevel;
	}

	public String getRemarkInfo() {
		return remarkInfo;
	}

	public void setRemarkInfo(String remarkInfo) {
		this.remarkInfo = remarkInfo;
	}

	public List<String> getContentList() {
		return contentList;
	}

	public void setContentList(List<String> contentList) {
		this.contentList = contentList;
	}

	public String getPicPermission() {
		return picPermission;
	}

	public void setPicPermission(String picPermission) {
		this.picPermission = picPermission;
	}

	public String getRemarkPermission() {
		return remarkPermission;
	}

	public void setRemarkPermission(String remarkPermission) {
		this.remarkPermission = remarkPermission;
	}

	public String getStatusPermission() {
		return statusPermission;
	}

	public void setStatusPermission(String statusPermission) {
		this.statusPermission = statusPermission;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	public List<Attachment> getImageIdList() {
		return imageIdList;
	}

	public void setImageIdList(List<Attachment> imageIdList) {
		this.imageIdList = imageIdList;
	}

	public String getApplause() {
		return applause;
	}

	public void setApplause(String applause) {
		this.applause = applause;
	}

	public List<Approver> getApplauseList() {
		return applauseList;
	}

	public void setApplauseList(List<Approver> applauseList) {
		this.applauseList = applauseList;
	}

	public String getHasRead() {
		return hasRead;
	}

	public void setHasRead(String hasRead) {
		this.hasRead = hasRead;
	}

	public List<Reply> getHasReadList() {
		return hasReadList;
	}

	public void setHasReadList(List<Reply> hasReadList) {
		this.hasReadList = hasReadList;
	}

	public String getMarkPower() {
		return markPower;
	}

	public void setMarkPower(String markPower) {
		this.markPower = markPower;
	}

	public String getMissTime() {
		return missTime;
	}

	public void setMissTime(String missTime) {
		this.missTime = missTime;
	}
}
