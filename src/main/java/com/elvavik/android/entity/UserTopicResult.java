/*
 * Carries a UserTopicsEntity that the constructor creates empty, so getData is non-null unless
 * setData is passed null.
 */
package com.elvavik.android.entity;

/*
 * 用户话题返回
 */
public class UserTopicResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	
	private UserTopicsEntity data = null;
	
	public UserTopicResult() {
		data = new UserTopicsEntity();
	}
	
	public UserTopicsEntity getData() {
		return data;
	}

	public void setData(UserTopicsEntity data) {
		this.data = data;
	}
	
}
