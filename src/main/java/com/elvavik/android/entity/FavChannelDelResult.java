/*
 * Adds no fields; only BaseResult's status is read.
 */
package com.elvavik.android.entity;

/**
 * 取消收藏频道返回
 */
public class FavChannelDelResult extends BaseResult {
	private static final long serialVersionUID = 1L;
}
