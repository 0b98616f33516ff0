/*
 * Result of a subject application; it adds nothing to BaseResult.
 */
package com.elvavik.android.entity;

/**
 * 申请专题返回
 */
public class SubjectPostResult extends BaseResult {
	private static final long serialVersionUID = 1L;
}
