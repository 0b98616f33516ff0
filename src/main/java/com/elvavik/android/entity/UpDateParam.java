/*
 * Carries the client's version number and update-reminder settings for an update request. Until
 * they are set, alertIntervalDay is 1 and uptime is 0.
 */
package com.elvavik.android.entity;

import java.io.Serializable;

/**
 * 版本更新请求参数实体
 */
public class UpDateParam implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private long versionNumber;		//版本号
	private int alertIntervalDay = 1;//提醒更新间隔时间
	private long uptime = 0;		//上次提醒时间

	public long getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(long versionNumber) {
		this.versionNumber = versionNumber;
	}

	public int getAlertIntervalDay() {
		return alertIntervalDay;
	}

	public void setAlertIntervalDay(int alertIntervalDay) {
		this.alertIntervalDay = alertIntervalDay;
	}


	public long getUptime() {
		return uptime;
	}

	public void setUptime(long uptime) {
		this.uptime = uptime;
	}
}
