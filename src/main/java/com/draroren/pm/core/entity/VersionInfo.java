package com.draroren.pm.core.entity;

public class VersionInfo {
	private String localVersion;
	private String version_code;
	private String content;
	private String path;
	private String must_update;

	public void setLocalVersion(String localVersion) {
		this.localVersion = localVersion;
	}

	public String getVersion_code() {
		return version_code;
	}

	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMust_update() {
		return must_update;
	}

	public void setMust_update(String must_update) {
		this.must_update = must_update;
	}
}
