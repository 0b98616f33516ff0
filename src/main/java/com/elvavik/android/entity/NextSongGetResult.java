/*
 * Play-stream response. Unlike the other results here, it does not extend BaseResult and carries
 * its own Code. Next, Next2 and CacheList stay null, and the numbers 0, until set.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 播放流返回：当前要播的歌曲、预取的下一首和离线缓存列表
 */
public class NextSongGetResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private int Code;
	private TTFMSongEntity Next;
	private TTFMSongEntity Next2;
	private List<CacheItem> CacheList;
	/**
	 * Existing comment gives milliseconds; there is no cross-check against the items in CacheList.
	 */
	private long CacheDuration;// 缓存列表总时长(毫秒)

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}

	public TTFMSongEntity getNext() {
		return Next;
	}

	public void setNext(TTFMSongEntity next) {
		Next = next;
	}

	public TTFMSongEntity getNext2() {
		return Next2;
	}

	public void setNext2(TTFMSongEntity next2) {
		Next2 = next2;
	}

	public List<CacheItem> getCacheList() {
		return CacheList;
	}

	public void setCacheList(List<CacheItem> cacheList) {
		CacheList = cacheList;
	}

	public long getCacheDuration() {
		return CacheDuration;
	}

	public void setCacheDuration(long cacheDuration) {
		CacheDuration = cacheDuration;
	}
}
