/*
 * Holder for the fields of a user profile change. sex defaults to -1 and birthday to 0, and every
 * string starts empty.
 */
package com.elvavik.android.data;

public class UserAlter {
	/**
	 * access_token
	 */
	public String access_token = "";
	/**
	 * 用户名
	 */
	public String user_name = "";
	
	/**
	 * 用户昵称
	 */
	public String nick_name = "";
	/**
	 * 性别
	 */
	public int sex = -1;
	/**
	 * 出生年月
	 */
	public long birthday = 0;

	/**
	 * 密码
	 */
	public String password ="";
}
