/*
 * Shared base of server results. It adds the server time and decides success by passing the
 * inherited code to HttpCode.isOk; isExists tests code 1102.
 */
package com.elvavik.android.entity;

import com.elvavik.android.http.HttpCode;

import java.io.Serializable;

/**
 * 中心服务器返回结果：{"code":200,"msg":"","time":毫秒,"data":{..}}
 */
public class BaseResult extends com.lansabex.android.sdk.lib.request.BaseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private long time;// 服务器时间

	public long getTime() {
		return time;
	}

	@Override
	public boolean isSuccess() {
		return HttpCode.isOk(getCode());
	}

	/**
	 * 1102：已存在(如已关注、已收藏)
	 */
	public boolean isExists() {
		return 1102 == getCode();
	}
}
