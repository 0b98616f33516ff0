/*
 * Holds the fixed negative channel ids that the built-in local channels (favourites, play history,
 * single-song play) assign to themselves.
 */
package com.elvavik.android.playcenter.channel;

import com.elvavik.android.entity.ChannelEntity;

public abstract class CustomChannel extends ChannelEntity{
	private static final long serialVersionUID = 1L;

	/**
	 * 收藏歌曲频道
	 */
	public static final int ID_FAVSONG_CHANNEL = -100; 
	
	/**
	 * 播放记录频道
	 */
	public static final int ID_HISTORY_CHANNEL = -101;
	
	/**
	 * 单曲播放频道
	 */
	public static final int ID_INSERTPLAY_CHANNEL = -102;
	
}
