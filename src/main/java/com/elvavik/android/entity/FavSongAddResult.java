/*
 * Adds no fields; only BaseResult's status is read.
 */
package com.elvavik.android.entity;

/**
 * 收藏歌曲返回
 */
public class FavSongAddResult extends BaseResult {
	private static final long serialVersionUID = 1L;
}
