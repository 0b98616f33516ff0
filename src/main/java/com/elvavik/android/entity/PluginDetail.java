/*
 * Serializable bean that pairs a file url with a publish time stored as a long.
 */
package com.elvavik.android.entity;

import java.io.Serializable;

public class PluginDetail implements Serializable{
	private static final long serialVersionUID = 1L;
	private String fileUrl;
	/**
	 * Holds 0 until a value is set.
	 */
	private long publishTime;
	public String getFileUrl() {
		return fileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	public long getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}
}
