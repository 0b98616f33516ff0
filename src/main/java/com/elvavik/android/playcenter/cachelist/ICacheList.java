/*
 * Contract for the queue's per-channel cache lists: load data, hand out songs to download one at a
 * time, track progress and finished state, and clear or validate the list.
 */
package com.elvavik.android.playcenter.cachelist;

import android.content.Context;

import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.TTFMSongEntity;

import java.util.List;

public interface ICacheList {

	public ChannelEntity getChannel();

	/**
	 * The argument's type depends on the implementation: NextSongGetResult for ChannelCacheList
	 * and a FavSongEntity array for FavSongCacheList.
	 */
	public void setCacheList(Object obj);

	public void updateCacheList(List<CacheItem> items);

	/**
	 * Returns null when there is nothing more to cache right now.
	 */
	public TTFMSongEntity getNext2Cache(Context context);

	public int getChannelId();

	public boolean isPause();

	public void setPause(boolean pauseDownload);

	public int getCurIndex();

	public void setCurIndex(int index);

	/**
	 * Units differ: ChannelCacheList uses the result's cache duration, while FavSongCacheList uses
	 * 100 per item.
	 */
	public long getTotalCacheTime();

	public long getCurCacheTime();

	public int getItemNum();

	public int getCachedNum();

	// 判断缓存列表是是否已经离线播放完毕
	public boolean isFinished();

	public long getCacheDuration();

	public void setCacheDuration(long cacheDuration);

	public void markUsed(long musicId);

	// 缓存列表是否为空
	public boolean checkEmpty();

	// 判断歌曲是否全部下载完毕
	public boolean isCacheListFinish();

	public List<CacheItem> emptyCacheList();

	public long getCacheSize(Context context);

	public void doValidityCheck(Context context);

	public boolean hasUsed();

	/**
	 * 每当素材被播放完或主动遍历时，更新数据状态，包括: 1. curCacheTime
	 * 2.cachedCount的值（播放完毕的不再计入） 3. 更新cacheListFinished的状态值
	 */
	public void updateValues();

	public List<CacheItem> getCacheList();

	public List<TTFMSongEntity> getOfflinePlaylist(Context context);
	
	public String getChannelName();
	
	public String getChannelBgImgUrl();
}
