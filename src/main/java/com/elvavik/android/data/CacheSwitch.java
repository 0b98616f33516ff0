/*
 * Stores cache switches and durations per channel in a map keyed by channel id. One process-wide
 * instance is loaded from CacheSwitchDB on first access, or created empty if nothing is stored.
 * Favourite songs use the reserved key -100 in the same map. A channel with no entry reads as off
 * with a duration of 0.
 */
package com.elvavik.android.data;

import android.content.Context;

import com.elvavik.android.db.CacheSwitchDB;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 此类存放缓存开关数据，缓存时长数据。
 * 缓存时长单位为毫秒 , {@link CacheSwitch#DEFAULT_CACHE_DURATION}中记录了默认值
 */
public class CacheSwitch  implements Serializable{
	
	public static final long DEFAULT_CACHE_DURATION = 15 * 60 * 1000;
	

	private static final long serialVersionUID = 1L;
	private static CacheSwitch instance;

	/**
	 * Only the first call reads the database; later calls ignore the context and return the cached
	 * object.
	 */
	public static CacheSwitch getInstance(Context context) {
		if (instance == null) {
			instance = CacheSwitchDB.get(context);
			if (instance == null) {
				instance = new CacheSwitch();
			}
		}
		return instance;
	}

	/**
	 * 收藏歌曲开关
	 */
	private boolean mFavSongSwitcher;

	/**
	 * One entry per channel id, including the reserved favourite-song key -100.
	 */
	private HashMap<Integer, CacheSwitchItem> mChannelSwitcherList = new HashMap<Integer, CacheSwitchItem>();

	private CacheSwitch() {

	}

	public boolean isFavSongSwitcherOn() {
		// -100 is the key the favourite-song switch shares with real channel ids.
		return isChannelCahcheSwitherOn(-100);
	}

	public void setFavSongSwitcher(boolean on) {
		setChannelCacheSwitchOn(-100, on);
	}

	public boolean isChannelCahcheSwitherOn(int channelId) {
		CacheSwitchItem item = mChannelSwitcherList.get(channelId);
		if (item == null) {
			return false;
		}
		return item.isTurnOn;
	}

	public long getChannelCacheDuration(int channelId) {
		CacheSwitchItem item = mChannelSwitcherList.get(channelId);
		if (item == null) {
			return 0;
		}
		return item.cacheDuration;
	}

	/**
	 * Replaces any existing entry, so both the switch and the duration are overwritten.
	 */
	public void setChannelCacheSwitcher(int channelId, boolean isTurnOn, long cacheDuration) {
		mChannelSwitcherList.put(channelId, new CacheSwitchItem(isTurnOn, cacheDuration));
	}

	/**
	 * Keeps an existing duration. A new entry starts with a duration of 0. Example:
	 * setChannelCacheDuration(5, 900000) followed by setChannelCacheSwitchOn(5, true) leaves
	 * channel 5 on with 900000 ms.
	 */
	public void setChannelCacheSwitchOn(int channelId, boolean isTurnOn) {
		CacheSwitchItem item = mChannelSwitcherList.get(channelId);
		if (item == null) {
			item = new CacheSwitchItem(isTurnOn, 0);
		} else {
			item.isTurnOn = isTurnOn;
		}
		mChannelSwitcherList.put(channelId, item);
	}

	/**
	 * The mirror of setChannelCacheSwitchOn: it keeps an existing switch state, and a new entry
	 * starts off.
	 */
	public void setChannelCacheDuration(int channelId, long cacheDuration) {
		CacheSwitchItem item = mChannelSwitcherList.get(channelId);
		if (item == null) {
			item = new CacheSwitchItem(false, cacheDuration);
		} else {
			item.cacheDuration = cacheDuration;
		}
		mChannelSwitcherList.put(channelId, item);
	}

	class CacheSwitchItem implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * 缓存开关是否为开
		 */
		boolean isTurnOn;
		/**
		 * 缓存时长，单位为毫秒
		 */
		long cacheDuration;

		public CacheSwitchItem(boolean isTurnOn, long cacheDuration) {
			super();
			this.isTurnOn = isTurnOn;
			this.cacheDuration = cacheDuration;
		}

	}
}
