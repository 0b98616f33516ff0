/*
 * Keeps one cache list per channel id in a map, plus two orderings of those ids: sortOrder, the
 * round-robin order in which lists are handed out for caching, and channelIds, the order in which
 * channels were added. The add overloads create a list the first time a channel id appears. On
 * every call they load the new data and the CacheSwitch cache duration into that list.
 * getNextCacheList walks sortOrder in a cycle through nextIndex, and setToFirst resets nextIndex
 * after moving a channel to the front. remove drops a channel from the map and both orderings,
 * while removeFromSort drops it only from channelIds.
 */
package com.elvavik.android.playcenter;

import android.content.Context;

import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.FavSongEntity;
import com.elvavik.android.entity.NextSongGetResult;
import com.elvavik.android.playcenter.cachelist.ChannelCacheList;
import com.elvavik.android.playcenter.cachelist.FavSongCacheList;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.playcenter.cachelist.NJChannelCacheList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CacheListQueue implements Serializable {

	/**
	 * Channel ids in caching order; an id enters only when its list is first created, and it keeps
	 * its position on later adds.
	 */
	private List<Integer> sortOrder;
	private HashMap<Integer, ICacheList> cacheLists;
	/**
	 * Ids in insertion order, read by getCacheListAt; this can differ from sortOrder because
	 * removeFromSort touches only this list.
	 */
	private List<Integer> channelIds;

	/**
	 * Position in sortOrder of the list that getNextCacheList returns next.
	 */
	private int nextIndex;

	public CacheListQueue() {
		reset();
	}

	private void reset() {
		cacheLists = new HashMap<Integer, ICacheList>();
		sortOrder = new ArrayList<Integer>();
		channelIds = new ArrayList<Integer>();
		nextIndex = 0;
	}

	// 加入CacheList
	public synchronized ICacheList add(Context context, ChannelEntity channel,
			NextSongGetResult result) {
		if (channel == null) {
			return null;
		}
		int channelId = channel.getChannelId();
		// An existing list for this id is reused, so a repeated add replaces its data instead of
		// creating a new list.
		ICacheList cacheList = cacheLists.get(channelId);
		if (cacheList == null) {
			// Any channel whose type is not TYPE_MUSIC gets an NJChannelCacheList; only music
			// channels get a ChannelCacheList.
			if (ChannelType.TYPE_MUSIC != channel.getCiType()) {
				cacheList = new NJChannelCacheList(channel);
			} else {
				cacheList = new ChannelCacheList(channel);
			}
			cacheLists.put(channelId, cacheList);
			// try to add to end
			if (!sortOrder.contains(channelId)) {
				sortOrder.add(channelId);
			}
		}
		if (!channelIds.contains(channelId)) {
			channelIds.add(channelId);
		}

		// This runs for new and existing lists alike, so every add reloads the list; for a
		// ChannelCacheList that also restarts its read position at 0.
		cacheList.setCacheList(result);
		cacheList.setCacheDuration(CacheSwitch.getInstance(context)
				.getChannelCacheDuration(channelId));

		return cacheList;
	}

	// fav
	public synchronized ICacheList add(Context context, ChannelEntity channel,
			FavSongEntity[] entitys) {
		int channelId = channel.getChannelId();
		ICacheList cacheList = cacheLists.get(channelId);
		if (cacheList == null) {
			// This overload always builds a FavSongCacheList, whatever the channel type.
			cacheList = new FavSongCacheList(channel);
			cacheLists.put(channelId, cacheList);
			// try to add to end
			if (!sortOrder.contains(channelId)) {
				sortOrder.add(channelId);
			}
		}
		if (!channelIds.contains(channelId)) {
			channelIds.add(channelId);
		}

		cacheList.setCacheList(entitys);
		cacheList.setCacheDuration(CacheSwitch.getInstance(context)
				.getChannelCacheDuration(channelId));

		return cacheList;
	}

	// 删除指定频道（不需要缓存）
	// 已经考虑了sortOrder中顺序的问题
	public synchronized ICacheList remove(Context context, int channelId) {
		// The cast selects List.remove(Object), which removes the id by value; remove(int) would
		// treat it as an index.
		sortOrder.remove((Integer) channelId);
		System.out.println("Queue..del:" + channelId);

		if (channelIds.remove((Integer) channelId)) {
			System.out.println("Queue..del:" + channelId + ",true");
		}
		// Returns the removed list, or null if the id had none.
		return cacheLists.remove(channelId);
	}

	/**
	 * The list stays in the map and in sortOrder, so it still comes up in getNextCacheList but no
	 * longer at getCacheListAt.
	 */
	public synchronized void removeFromSort(Context context, int channelId) {
		System.out.println("Queue..del:" + channelId);

		if (channelIds.remove((Integer) channelId)) {
			System.out.println("Queue..del:" + channelId + ",true");
		}
	}

	// 将指定频道设置为第一频道
	public synchronized void setToFirst(int channelId) {
		// Only an id already present is moved to index 0; an unknown id leaves the order
		// unchanged, but nextIndex is still reset.
		if (sortOrder.remove((Integer) channelId)) {
			sortOrder.add(0, channelId);
		}

		// Example: order [5,7,9] with setToFirst(9) becomes [9,5,7], and the next getNextCacheList
		// returns channel 9.
		nextIndex = 0;
	}

	// 获取下一个频道（下一个要被缓存）
	public synchronized ICacheList getNextCacheList() {
		ICacheList cacheList = null;
		// If removals shrink sortOrder below nextIndex, this returns null and nextIndex stays
		// where it is until setToFirst resets it.
		if (nextIndex >= 0 && !sortOrder.isEmpty() && nextIndex < sortOrder.size()) {
			cacheList = cacheLists.get(sortOrder.get(nextIndex));
			// Wraps around: with 3 channels, index 2 returns the third list and sets nextIndex
			// back to 0.
			nextIndex = (nextIndex + 1) % sortOrder.size();
		}

		return cacheList;
	}

	public synchronized ICacheList getCacheListById(int channelId) {
		return cacheLists.get(channelId);
	}

	public synchronized ICacheList getCacheListInSortAt(int index) {
		return index >= 0 && index < sortOrder.size() ? cacheLists.get(sortOrder.get(index)) : null;
	}

	public synchronized ICacheList getCacheListAt(int index) {
		return index >= 0 && index < channelIds.size() ? cacheLists.get(channelIds.get(index))
				: null;
	}

	public synchronized Set<Integer> getKeyMap() {
		// HashMap.keySet is a live view, so later adds and removes show through it.
		return cacheLists.keySet();
	}

	// 判断是否缓存完成
	public synchronized boolean isFinish() {
		// With no lists the loop never runs, and the queue counts as finished.
		boolean finish = true;
		for (ICacheList icl : cacheLists.values()) {
			// Paused lists are ignored; the queue is finished once each unpaused list reports
			// isFinished.
			if (!icl.isPause() && !icl.isFinished()) {
				finish = false;
				break;
			}
		}

		return finish;
	}

	public int size() {
		return sortOrder.size();
	}

	public synchronized void checkCacheListValidity(Context context) {
		// A null map is rebuilt by reset, which also empties both orderings and zeroes nextIndex;
		// otherwise each list re-checks its own downloads.
		if (cacheLists == null) {
			reset();
		} else {
			for (ICacheList cl : cacheLists.values()) {
				cl.doValidityCheck(context);
			}
		}
	}

	private static final long serialVersionUID = 4L;
}
