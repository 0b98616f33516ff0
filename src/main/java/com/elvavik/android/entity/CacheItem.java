/*
 * Describes one entry of the play and download cache queue: a state code, the song's ids, name and
 * URL, and progress flags. Two entries are equal whenever their MusicID values match, whatever
 * else they hold.
 */
package com.elvavik.android.entity;

import java.io.Serializable;

/**
 * @Description:播放、下载缓存队列里面的每一个条目
 */
public class CacheItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	// 空闲
	public static final int STATE_IDLE = 1;
	// 暂停
	public static final int STATE_PAUSE = 2;
	// 下载中
	public static final int STATE_DOWNLOADING = 3;
	// 已下完
	public static final int STATE_DONE = 4;

	public long SerialNo;
	// 歌曲ID
	public long MusicID;
	// 频道id
	public int ChannelID;
	// 歌曲名称
	public String songName;
	// 歌曲素材URL
	public String url;
	// 是否已经下载完成
	public boolean isFinished;
	// 是否已经暂停了
	public boolean isPaused;
	public Object tag;
	// 是否已经播放过
	public boolean hasPlayed;

	@Override
	public boolean equals(Object o)
	{

		if (o != null && o instanceof CacheItem && ((CacheItem) o).MusicID == this.MusicID)
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit id into 32 bits to match equals; for MusicID 0x100000002 the high word
		// 1 XOR the low word 2 gives 3.
		return (int) (MusicID ^ (MusicID >>> 32));
	}

}
