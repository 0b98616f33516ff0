/*
 * Tracks the caching of a favourites channel, whose songs come from an array of FavSongEntity
 * turned into CacheItems. getNext2Cache walks the items from curIndex 0. It resolves each item to
 * a song from download history or from CacheManager and records that song in downloadList.
 * updateValues counts finished downloads, sums a per-item progress percentage and bytes by
 * matching item URLs to downloaded songs, then sets allCached, which isFinished and
 * isCacheListFinish both return. markUsed does nothing and hasUsed always returns false.
 */
package com.elvavik.android.playcenter.cachelist;

import android.content.Context;

import com.elvavik.android.db.DownloadHistoryDB;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.FavSongEntity;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.utils.StringUtil;
import com.elvavik.android.utils.TTFMUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FavSongCacheList implements ICacheList, Serializable {
	private ChannelEntity channel;
	private int channelId;
	private long cacheDuration;
	private boolean paused;

	// 已经下载的音乐
	private List<TTFMSongEntity> downloadList;

	// 缓存列表
	private List<CacheItem> cacheItems;
	/**
	 * True when cachedCount is at least the item count; after updateValues an empty list counts as
	 * all cached.
	 */
	private boolean allCached;

	// 其他一些辅助变量
	private int curIndex;
	/**
	 * Sum of per-item download percentages, on the same scale as getTotalCacheTime's 100 per item.
	 */
	private long curCacheTime;
	private long cacheSize;
	private int cachedCount;

	private String channelName;

	public FavSongCacheList(ChannelEntity channel) {
		super();
		this.channel = channel;
		this.channelId = channel.getChannelId();
		this.channelName = channel.getChannelName();
		this.cacheItems = new ArrayList<CacheItem>();
		this.downloadList = new ArrayList<TTFMSongEntity>();
	}

	@Override
	public synchronized void setCacheList(Object entities) {
		List<CacheItem> newList = new ArrayList<CacheItem>();
		// The cast requires a FavSongEntity array. Items whose MusicID is already present are
		// reused with their url, and the new order follows the array.
		for (FavSongEntity fse : (FavSongEntity[]) entities) {
			CacheItem cacheItem = null;
			for (CacheItem curItem : cacheItems) {
				// 如果已存在，则使用已有的数据
				if (curItem.MusicID == fse.getMusicID()) {
					cacheItem = curItem;
					break;
				}
			}
			if (cacheItem == null) {
				cacheItem = TTFMUtils.changeToCacheItem(fse);
			}
			newList.add(cacheItem);
		}

		this.cacheItems.clear();
		this.cacheItems.addAll(newList);
		// Counts and allCached are left as they were until the next updateValues.
		curIndex = 0;
	}

	@Override
	public void setPause(boolean paused) {
		this.paused = paused;
	}

	@Override
	public boolean isPause() {
		return this.paused;
	}

	@Override
	public synchronized void updateCacheList(List<CacheItem> songs) {
	}

	@Override
	public synchronized TTFMSongEntity getNext2Cache(Context context) {
		TTFMSongEntity song = null;

		// index初始值为0
		if (curIndex >= 0 && curIndex < cacheItems.size()) {
			CacheItem curItem = cacheItems.get(curIndex);
			// Advanced before the lookup, so an item that cannot be resolved is skipped for good.
			++curIndex;

			if (curItem != null) {
				long musicId = curItem.MusicID;
				// 先从下载记录中查找，找不到再获取文件信息
				song = TTFMBaseDB.getDownloadHistoryDB(context).findDownloadHistorySmart(
						curItem.MusicID, curItem.url);
				if (song == null) {
					song = CacheManager.MusicID2FileInfo(context, curItem.ChannelID, musicId);
				}

				if (song != null) {
					song.setSerialNo(curItem.SerialNo);
					curItem.url = song.getURL();

					// The paused flag is not consulted here, so songs are handed out even while
					// paused.
					CacheManager.updateState(context, song, false);

					addDownloaded(song);
				}
			}
		}

		return song;
	}

	private synchronized void addDownloaded(TTFMSongEntity song) {
		int index = downloadList.indexOf(song);
		if (index >= 0) {
			downloadList.remove(index);
		}

		downloadList.add(song);
	}

	@Override
	public int getChannelId() {
		return channelId;
	}

	@Override
	public synchronized int getCurIndex() {
		return curIndex;
	}

	@Override
	public synchronized void setCurIndex(int index) {
		curIndex = index;
	}

	@Override
	public synchronized long getTotalCacheTime() {
		// Example: 4 items give 400, the value curCacheTime reaches when all four are fully
		// downloaded and unused.
		return cacheItems == null ? 0 : cacheItems.size() * 100;
	}

	@Override
	public synchronized long getCurCacheTime() {
		return curCacheTime;
	}

	@Override
	public synchronized int getItemNum() {
		return cacheItems == null ? 0 : cacheItems.size();
	}

	@Override
	public synchronized int getCachedNum() {
		return cachedCount;
	}

	public synchronized TTFMSongEntity findInDownloadList(String url) {
		TTFMSongEntity song = null;
		for (int i = 0; i < downloadList.size(); ++i) {
			if (StringUtil.UrlUtf8Encode(downloadList.get(i).getURL()).equalsIgnoreCase(url)) {
				song = downloadList.get(i);
				break;
			}
		}
		return song;
	}

	// 更新状态，刷新后，新歌曲不能播放的状态
	private boolean refreshStatus() {
		// Example: 3 items with cachedCount 3 gives true; zero items gives true as well.
		allCached = cachedCount >= getItemNum();

		return allCached;
	}

	@Override
	public synchronized boolean isFinished() {
		return allCached;
	}

	@Override
	public boolean isCacheListFinish() {
		return allCached;
	}

	@Override
	public long getCacheDuration() {
		return cacheDuration;
	}

	@Override
	public void setCacheDuration(long cacheDuration) {
		this.cacheDuration = cacheDuration;
	}

	@Override
	public void markUsed(long musicId) {
		// do nothing here, as fav list is to be permanent.
	}

	@Override
	public boolean hasUsed() {
		return false;
	}

	@Override
	public boolean checkEmpty() {
		return cacheItems == null || cacheItems.isEmpty();
	}

	@Override
	public synchronized List<CacheItem> emptyCacheList() {
		List<CacheItem> backupList;
		if (cacheItems == null) {
			return null;
		} else {
			backupList = new ArrayList<CacheItem>();
			backupList.addAll(cacheItems);

			cacheItems.clear();
			downloadList.clear();

			// 更新总数、总的已使用的缓存时间等信息
			updateValues();
		}

		return backupList;
	}

	/**
	 * Downloads whose history record is gone are dropped, but the counts change only on the next
	 * updateValues.
	 */
	@Override
	public synchronized void doValidityCheck(Context context) {
		// 检查已下载列表中的元素，确保都还有效（没有被删除）
		DownloadHistoryDB dbUtil = TTFMBaseDB.getDownloadHistoryDB(context);
		List<TTFMSongEntity> toDel = new ArrayList<TTFMSongEntity>();
		for (TTFMSongEntity song : downloadList) {
			if (dbUtil.findDownloadHistoryByKey(TTFMUtils.generateUniqueKey(song.getMusicID(),
					song.getURL())) == null) {
				toDel.add(song);
			}
		}
		downloadList.removeAll(toDel);
	}

	@Override
	public synchronized List<CacheItem> getCacheList() {
		return new ArrayList<CacheItem>(cacheItems);
	}

	@Override
	public synchronized List<TTFMSongEntity> getOfflinePlaylist(Context context) {
		// Every song handed out and still in downloadList, whether or not its download has
		// finished.
		return new ArrayList<TTFMSongEntity>(downloadList);
	}

	@Override
	public String toString() {
		String list = "";
		if (cacheItems != null) {
			for (CacheItem item : cacheItems) {
				// MusicIDs joined with commas plus a trailing comma, e.g. "12,34,".
				list += (item.MusicID + ",");
			}
		}
		return list;
	}

	@Override
	public long getCacheSize(Context context) {
		return cacheSize;
	}

	@Override
	public synchronized void updateValues() {
		// 更新数目
		cachedCount = 0;

		// 更新一些辅助变量
		curCacheTime = 0;
		cacheSize = 0;

		if (cacheItems != null) {
			for (CacheItem item : cacheItems) {
				for (TTFMSongEntity song : downloadList) {
					if (song.getURL().equals(item.url)) {
						if (song.isDownloadFinish()) {
							++cachedCount;
						}
						if (!song.isUsed() && song.getFileSize() > 0) {
							// Example: 1,500,000 of 3,000,000 bytes downloaded adds 50.
							curCacheTime += song.getDownloadSize() * 100L / song.getFileSize();
						}
						cacheSize += song.getDownloadSize();
						break;
					}
				}
			}
		}

		// 更新状态
		refreshStatus();
	}

	@Override
	public String getChannelName() {
		return channelName;
	}

	@Override
	public String getChannelBgImgUrl() {
		return null;
	}

	@Override
	public ChannelEntity getChannel() {
		return channel;
	}

	private static final long serialVersionUID = 3L;
}
