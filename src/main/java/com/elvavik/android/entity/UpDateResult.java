/*
 * Wraps the update payload in UpDateEntity and reads its fields through null-checked getters. With
 * no data these return 0, an empty string or 1.
 */
package com.elvavik.android.entity;

import java.io.Serializable;

/**
 * 版本更新数据返回
 */
public class UpDateResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	
	private UpDateEntity data = null;

	public long getVersionNumber() {
		return data != null ? data.versionNumber : 0;
	}
	
	public String getVersionInfo() {
		return data != null ? data.versioIntro : "";
	}

	public String getVersionType() {
		return data != null ? data.versionType : "";
	}

	public String getFileUrl() {
		return data != null ? data.fileUrl : "";
	}

	public UpDateEntity getData() {
		return data;
	}

	public void setData(UpDateEntity data) {
		this.data = data;
	}
	
	public int getAlertIntervalDay() {
		// The server's interval is used only when fileUrl is non-null and non-empty. Otherwise the
		// result is 1; for example, an empty fileUrl with an interval of 7 gives 1.
		return (data != null && data.fileUrl != null && data.fileUrl.length()>0) ? data.alertIntervalDay : 1;
	}
	
	public class UpDateEntity implements Serializable {
		private static final long serialVersionUID = 2L;
		
		private long versionNumber;		//版本号
		private String versioIntro = "";//版本简介
		private String versionType = "";//版本名称
		private String fileUrl = "";	//绝对路径
		private int alertIntervalDay = 1;//提醒更新间隔时间

		/**
		 * The constructor is private, so only code inside UpDateResult can call it, and setData
		 * accepts an instance built there.
		 */
		private UpDateEntity() {}
	}
}
