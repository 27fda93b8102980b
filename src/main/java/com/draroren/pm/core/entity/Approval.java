package com.draroren.pm.core.entity;

import java.util.List;

public class Approval {
	private String title;
	private String main_img;
	private String main_img_url;
	private String desc;
	private List<String> desc_img_id;
	private List<String> desc_img_url;
	private List<Approver> approver;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMain_img() {
		return main_img;
	}

	public void setMain_img(String main_img) {
		this.main_img = main_img;
	}

	public String getMain_img_url() {
		return main_img_url;
	}

	public void setMain_img_url(String main_img_url) {
		this.main_img_url = main_img_url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<String> getDesc_img_id() {
		return desc_img_id;
	}

	public void setDesc_img_id(List<String> desc_img_id) {
		this.desc_img_id = desc_img_id;
	}

	public List<String> getDesc_img_url() {
		return desc_img_url;
	}

	public void setDesc_img_url(List<String> desc_img_url) {
		this.desc_img_url = desc_img_url;
	}

	public List<Approver> getApprover() {
		return approver;
	}

	public void setApprover(List<Approver> approver) {
		this.approver = approver;
	}
}
