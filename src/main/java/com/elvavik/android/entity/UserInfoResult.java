/*
 * Wraps another user's profile in ToUserInfo. getData unwraps it to the UserInfoEntity, which
 * stays null until user is populated.
 */
package com.elvavik.android.entity;

import java.io.Serializable;

/*
 * 其他用户信息返回
 */
public class UserInfoResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	private ToUserInfo data = null;
	
	public UserInfoResult() {
		data = new ToUserInfo();
	}
	
	public UserInfoEntity getData() {
		return (data != null ? data.user : null);
	}
	
	class ToUserInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private UserInfoEntity user = null;
	}
}
