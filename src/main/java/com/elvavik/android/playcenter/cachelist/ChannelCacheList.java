/*
 * Tracks the caching of one channel's songs, held in a NextSongGetResult as a next2 song and a
 * list of CacheItems. getNext2Cache hands out songs in order through curIndex: 0 and 1 stand for
 * the skipped next song and for next2, and an index i of 2 or more maps to cache item i − 2. Each
 * song handed out is added to downloadList. updateValues recomputes cachedCount, curCacheTime and
 * cacheSize by matching unplayed items to downloaded songs by URL, then refreshStatus derives the
 * flags that isFinished reads. A separate playedList of LastPlayInfo entries is guarded by its own
 * lock.
 */
package com.elvavik.android.playcenter.cachelist;

import android.content.Context;

import com.elvavik.android.data.LastPlayInfo;
import com.elvavik.android.db.DownloadHistoryDB;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.NextSongGetResult;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.utils.StringUtil;
import com.elvavik.android.utils.TTFMUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelCacheList implements ICacheList, Serializable {
	
	private ChannelEntity channel;

	private int channelId;
	/**
	 * Set by the queue from CacheSwitch and only stored here; it is separate from
	 * getTotalCacheTime, which comes from songResult.
	 */
	private long cacheDuration;
	/**
	 * While true, getNext2Cache offers next2 only if it is a plug-in song, and it offers no cache
	 * items.
	 */
	private boolean paused;

	// 已经下载的音乐
	private List<TTFMSongEntity> downloadList;

	// 缓存列表（始终不要马上用，而是调用updateValues之后再使用，以保证方法间的数据一致性）
	private NextSongGetResult songResult;
	/**
	 * True once the cached time reaches the result's total cache duration or every item is cached;
	 * always false for an empty list.
	 */
	private boolean cacheListFinished;
	/**
	 * False while next or next2 exists and has not finished downloading.
	 */
	private boolean nextDownloaded;

	// 最后播放信息列表
	private List<LastPlayInfo> playedList;

	/**
	 * The last element of playedList after the latest addToPlayedList.
	 */
	private LastPlayInfo lastPlayInfo;

	// 其他一些辅助变量
	private int curIndex;
	/**
	 * Set by markUsed on a matching item or by notifyChange; while set, isFinished returns false.
	 */
	private boolean used;
	/**
	 * Playable time of downloaded parts of unplayed items, summed by updateValues starting from
	 * -1.
	 */
	private long curCacheTime;
	private long cacheSize;
	private int cachedCount;

	private String channelName;

	/**
	 * Incremented on every setCacheList, so callers can tell that the list was reloaded.
	 */
	private int cacheListVer;

	/**
	 * 列表始终只存储当前的缓存列表素材，其余接口方法需调用updateValues之后再使用
	 */
	public ChannelCacheList(ChannelEntity channel) {
		super();
		this.channel = channel;
		this.channelId = channel.getChannelId();
		this.channelName = channel.getChannelName();
		this.downloadList = new ArrayList<TTFMSongEntity>();
		this.playedList = new ArrayList<LastPlayInfo>();
		this.lastPlayInfo = null;
	}

	@Override
	public synchronized void setCacheList(Object data) {
		this.songResult = (NextSongGetResult) data;
		// next is cleared on every load, so from this result only next2 and the cache items are
		// ever handed out.
		songResult.setNext(null);

		if (songResult.getCacheList() != null) {
			TTFMSongEntity next2 = songResult.getNext2();
			// Carries known URLs onto the new items: an item takes the URL of a downloaded song
			// with the same MusicID, or else next2's URL if next2 shares its MusicID.
			for (CacheItem cacheItem : songResult.getCacheList()) {
				for (TTFMSongEntity song : downloadList) {
					if (song.getMusicID() == cacheItem.MusicID) {
						cacheItem.url = song.getURL();
						break;
					}
				}
				// 已下载列表中没有时，使用next2的URL
				if (cacheItem.url == null && next2 != null
						&& next2.getMusicID() == cacheItem.MusicID) {
					cacheItem.url = next2.getURL();
				}
			}
		}
		// Each load restarts handing out songs from the beginning and clears used.
		curIndex = 0;
		used = false;

		cacheListVer++;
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
		// Replaces the items and reloads the same result, so URLs are matched again, curIndex is
		// reset and the version goes up.
		songResult.setCacheList(songs);
		setCacheList(songResult);
	}

	@Override
	public synchronized TTFMSongEntity getNext2Cache(Context context) {
		TTFMSongEntity song = null;

		// index初始值为0， 跳过next歌曲
		if (curIndex == 0) {
			curIndex = 1;
		}

		// curIndex moves to 2 before next2 is checked, so next2 is offered at most once; a null
		// next2 falls through to the cache items. If paused and next2 is not a plug-in, null is
		// returned and next2 is not offered again after unpausing.
		if (curIndex == 1) {
			curIndex = 2;
			song = songResult.getNext2();
			if (song != null) {
				if (!paused || song.isPlugIn()) {
					CacheManager.updateState(context, song, false);
					addDownloaded(song);
					return song;
				} else {
					return null;
				}
			}
		}

		// 如果暂停缓存，则返回null
		if (!paused) {
			List<CacheItem> cacheList = songResult.getCacheList();
			// Example: curIndex 2 reads item 0 and curIndex 5 reads item 3; past the end, null is
			// returned and curIndex stays put.
			if (cacheList != null && curIndex - 2 < cacheList.size()) {
				CacheItem curItem = cacheList.get(curIndex - 2);

				// Advancing before the lookup means an item that cannot be resolved to a song is
				// skipped for good, and this call returns null.
				curIndex++;

				// 先从下载记录中查找，找不到再获取文件信息
				song = TTFMBaseDB.getDownloadHistoryDB(context).findDownloadHistorySmart(
						curItem.MusicID, curItem.url);
				if (song == null) {
					song = CacheManager.MusicID2FileInfo(context, curItem.ChannelID,
							curItem.MusicID);
				}

				if (song != null) {
					// Setting the item's url here lets updateValues match this item against
					// downloadList later.
					song.setChannelID(this.channelId);
					song.setSerialNo(curItem.SerialNo);
					curItem.url = song.getURL();
					addDownloaded(song);
					return song;
				}
			}
		}

		return song;
	}

	private synchronized void addDownloaded(TTFMSongEntity song) {
		// indexOf uses the song's equals, so an equal song is moved to the end, and each song
		// keeps a single entry.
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
		if (songResult == null) {
			return 0;
		} else {
			return songResult.getCacheDuration();
		}
	}

	@Override
	public synchronized int getItemNum() {
		if (songResult == null || songResult.getCacheList() == null) {
			return 0;
		} else {
			return songResult.getCacheList().size();
		}
	}

	public synchronized TTFMSongEntity findInDownloadList(String url) {
		TTFMSongEntity song = null;
		for (int i = 0; i < downloadList.size(); ++i) {
			// Each stored URL is UTF-8 URL-encoded and compared with url ignoring case, so url has
			// to be in encoded form to match.
			if (StringUtil.UrlUtf8Encode(downloadList.get(i).getURL()).equalsIgnoreCase(url)) {
				song = downloadList.get(i);
				break;
			}
		}
		return song;
	}

	// 更新状态，刷新后，新歌曲不能播放的状态
	private synchronized boolean refreshStatus() {
		nextDownloaded = true;
		if (songResult.getNext() != null && !songResult.getNext().isDownloadFinish()) {
			nextDownloaded = false;
		}

		if (songResult.getNext2() != null && !songResult.getNext2().isDownloadFinish()) {
			nextDownloaded = false;
		}

		if (songResult.getCacheList() == null || songResult.getCacheList().size() <= 0) {
			cacheListFinished = false;
		} else {
			// Example: with a total of 600 and curCacheTime 620, the list counts as finished even
			// with only 3 of 5 items cached; 5 of 5 cached also finishes it.
			cacheListFinished = (curCacheTime >= (getTotalCacheTime()) || getCachedNum() >= getItemNum());
		}

		// 已播放的频道，不能再播放
		return !used && nextDownloaded && cacheListFinished;
	}

	/**
	 * Reads the flags last computed by refreshStatus; it recomputes nothing.
	 */
	@Override
	public boolean isFinished() {
		// 已播放的频道，不能再播放
		return !used && nextDownloaded && cacheListFinished;
	}

	@Override
	public boolean isCacheListFinish() {
		return cacheListFinished;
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
		if (songResult.getCacheList() != null) {
			for (CacheItem item : songResult.getCacheList()) {
				// Only the first item with this MusicID is marked. An unknown MusicID leaves used
				// unchanged, but the values are still recomputed.
				if (item.MusicID == musicId) {
					item.hasPlayed = true;
					used = true;
					break;
				}
			}
		}
		updateValues();
	}

	public void cleanUsed() {
		if (songResult.getCacheList() != null) {
			for (CacheItem item : songResult.getCacheList()) {
				if (item != null) {
					item.hasPlayed = false;
				}
			}
			// used is cleared only when a cache list exists.
			used = false;
		}
		updateValues();
	}

	@Override
	public boolean checkEmpty() {
		return songResult.getCacheList() == null || songResult.getCacheList().isEmpty();
	}

	@Override
	public synchronized List<CacheItem> emptyCacheList() {
		List<CacheItem> backupList = songResult.getCacheList();
		if (backupList == null) {
			return null;
		} else {
			// The returned copy is taken before the stored list is cleared in place, so the caller
			// keeps the old items.
			backupList = new ArrayList<CacheItem>();
			backupList.addAll(songResult.getCacheList());

			songResult.getCacheList().clear();
			downloadList.clear();
			curIndex = 0;

			used = false;

			updateValues();
		}

		return backupList;
	}

	@Override
	public synchronized void doValidityCheck(Context context) {
		DownloadHistoryDB dbUtil = TTFMBaseDB.getDownloadHistoryDB(context);
		List<TTFMSongEntity> toDel = new ArrayList<TTFMSongEntity>();
		for (TTFMSongEntity song : downloadList) {
			// A downloaded song is dropped once no history record exists under the key built from
			// its MusicID and URL.
			if (dbUtil.findDownloadHistoryByKey(TTFMUtils.generateUniqueKey(song.getMusicID(),
					song.getURL())) == null) {
				toDel.add(song);
			}
		}
		downloadList.removeAll(toDel);

		// 更新总数、总的已使用的缓存时间等信息
		updateValues();
	}

	@Override
	public synchronized List<CacheItem> getCacheList() {
		List<CacheItem> cacheList = songResult.getCacheList();

		if (cacheList == null) {
			return null;
		} else {
			// A copy, so callers cannot change the stored list through it.
			return new ArrayList<CacheItem>(cacheList);
		}
	}

	@Override
	public List<TTFMSongEntity> getOfflinePlaylist(Context context) {
		List<TTFMSongEntity> result = new ArrayList<TTFMSongEntity>();

		if (songResult.getCacheList() != null) {
			for (CacheItem cacheItem : songResult.getCacheList()) {
				// Only items with a URL whose history record shows a finished download are
				// included, in list order.
				if (cacheItem.url != null) {
					TTFMSongEntity song = TTFMBaseDB.getDownloadHistoryDB(context)
							.findDownloadHistorySmart(cacheItem.MusicID, cacheItem.url);
					if (song != null && song.isDownloadFinish()) {
						result.add(song);
					}
				}
			}
		} else {
			return result;
		}

		return result;
	}

	public void emptyNext1Nex2() {
		songResult.setNext(null);
		songResult.setNext2(null);
	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	public synchronized int getCachedNum() {
		return cachedCount;
	}

	@Override
	public synchronized long getCacheSize(Context context) {
		return cacheSize;
	}

	@Override
	public synchronized long getCurCacheTime() {
		return curCacheTime;
	}

	@Override
	public synchronized void updateValues() {
		// 更新数目
		cachedCount = 0;

		// 更新一些辅助变量
		curCacheTime = -1;
		cacheSize = 0;

		// curCacheTime starts at -1 rather than 0, so a list with nothing cached reports -1.
		if (songResult != null && songResult.getCacheList() != null) {
			List<CacheItem> cacheList = songResult.getCacheList();

			for (CacheItem item : cacheList) {
				// Played items are skipped, so they count toward neither the cached count, the
				// time nor the size.
				if (item != null && !item.hasPlayed) {
					for (TTFMSongEntity song : downloadList) {
						// Matching is by exact URL, and only the first matching song counts for
						// each item.
						if (song.getURL().equals(item.url)) {
							if (song.isDownloadFinish()) {
								++cachedCount;
							}
							if (!song.isUsed()) {
								long bytesSize = song.getFileSize();
								if (bytesSize > 0) {
									// Downloaded fraction of the song times its duration:
									// 2,000,000 of 4,000,000 bytes of a 240-unit song adds 120.
									// Used songs add no time.
									curCacheTime += song.getDownloadSize() * 1L * song.getDuration()
											/ bytesSize;
								}
							}
							// Bytes count for used songs too, unlike curCacheTime.
							cacheSize += song.getDownloadSize();
							break;
						}
					}
				}
			}
		}

		// 更新状态
		refreshStatus();
	}

	@Override
	public boolean hasUsed() {
		return used;
	}

	@Override
	public String getChannelName() {
		return channelName;
	}

	@Override
	public String getChannelBgImgUrl() {
		return channel.getChannelBackgroundImg();
	}

	public TTFMSongEntity getNext2() {
		return songResult.getNext2();
	}

	public CacheItem getLastPlayItem() {
		if (songResult == null || songResult.getCacheList() == null) {
			return null;
		}
		CacheItem lastItem = null;
		// Returns the last played item in list order, or null when none has been played.
		for (CacheItem item : songResult.getCacheList()) {
			if (item != null && item.hasPlayed) {
				lastItem = item;
			}
		}

		return lastItem;
	}

	public void addToPlayedList(LastPlayInfo info) {
		if (info != null) {
			synchronized (playedList) {
				// indexOf uses LastPlayInfo.equals; an equal entry is replaced in place, so
				// lastPlayInfo is the list's last element, which is not necessarily the entry just
				// passed in.
				int index = playedList.indexOf(info);
				if (index == -1) {
					playedList.add(info);
				} else {
					playedList.set(index, info);
				}

				lastPlayInfo = playedList.get(playedList.size() - 1);
			}
		}
	}

	public List<LastPlayInfo> getPlayedList() {
		synchronized (playedList) {
			// Returns the live list; the lock covers only the return itself.
			return playedList;
		}
	}

	public LastPlayInfo getLastPlayInfo() {
		return lastPlayInfo;
	}

	public void resetLastPlayInfo() {
		lastPlayInfo = null;
	}

	public void cleanPlayedList() {
		synchronized (playedList) {
			playedList.clear();
		}
	}

	public void notifyChange() {
		// isFinished reads used directly, so it returns false from now on, until setCacheList,
		// cleanUsed or emptyCacheList clears used.
		used = true;
	}

	@Override
	public ChannelEntity getChannel() {
		return channel;
	}

	private static final long serialVersionUID = 8L;

	public int getCacheListVer() {
		return cacheListVer;
	}
}
