/*
 * Adds no fields; only BaseResult's status is read.
 */
package com.elvavik.android.entity;

/**
 * 取消收藏歌曲返回
 */
public class FavSongDelResult extends BaseResult {
	private static final long serialVersionUID = 1L;
}
