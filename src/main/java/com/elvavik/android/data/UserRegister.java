/*
 * Holder for the fields of a registration request. Every string starts empty and mSex starts at 1.
 */
package com.elvavik.android.data;

public class UserRegister {
	/**
	 * 邮箱
	 */
	public String mEmail ="";
	/**
	 * 昵称
	 */
	public String mNickName ="";
	/**
	 * 密码
	 */
	public String mPwd ="";
	/**
	 * 性别
	 */
	public int mSex = 1;
	/**
	 * 头像地址
	 */
	public String mPortrait = "";
}
