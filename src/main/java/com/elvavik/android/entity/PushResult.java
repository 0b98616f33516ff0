/*
 * Registration result for push; adds nothing to what BaseResult carries.
 */
package com.elvavik.android.entity;

/**
 * 推送用户登记返回
 */
public class PushResult extends BaseResult {
	private static final long serialVersionUID = 1L;
}
