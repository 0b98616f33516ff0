/*
 * Adds no fields; only BaseResult's status is read.
 */
package com.elvavik.android.entity;

/**
 * 不喜欢歌曲返回
 */
public class HateSongAddResult extends BaseResult {
	private static final long serialVersionUID = 1L;
}
