/*
 * Server reply to an avatar upload; Gson fills mUrl from the "url" field.
 */
package com.elvavik.android.data;

import com.google.gson.annotations.SerializedName;
import com.lansabex.android.sdk.lib.request.BaseResult;

/**
 * 上传头像返回，url为新头像地址
 */
public class AvatarResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	@SerializedName("url")
	private String mUrl;

	public String getmUrl() {
		return mUrl;
	}
}
