/*
 * Measures the disk space used by the app's caches. It keeps a media cache size from CacheManager
 * and a total that adds system caches: image, lyric and artist folders plus the deletable media
 * cache. One lazily created instance holds the last results. count fills them on the calling
 * thread. countAsync does the same on a new thread and then reports to the registered listener.
 * The getters return whatever the last count stored, which is zero before any count.
 */
package com.elvavik.android.data;

import android.content.Context;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.FolderManager;
import com.elvavik.android.utils.TTFMUtils;

import java.io.File;

/**
 * 用于存放音乐缓存，系统缓存数据量 使用此类时，它依赖于{@link CacheManager}
 */
public class AppCacheData {

	public interface CacheDataCountCompleteListener {
		public void onCountCompleted(long totalSize, long cacheSize);
	}

	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static AppCacheData instance;
	private long mediaCacheDataSize; // 乐曲缓存大小
	private long totalCacheDataSize; // 总缓存大小
	private CacheDataCountCompleteListener listener;

	public static AppCacheData getInstance() {
		if (instance == null)
			instance = new AppCacheData();
		return instance;
	}

	public void setCacheDataCountCompleteListener(CacheDataCountCompleteListener listener) {
		this.listener = listener;
	}

	private AppCacheData() {

	}

	/**
	 * The listener runs on the worker thread, not on the caller's thread. Register it before
	 * calling, or the result is only kept in the fields.
	 */
	public void countAsync(final Context context) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				count(context);
				if (listener != null) {
					listener.onCountCompleted(totalCacheDataSize, mediaCacheDataSize);
				}
			}
		}).start();

	}

	public void count(Context context) {
		long systemCacheSize = countSystemCacheSize(context);
		long mediaCacheSize = countChannelCacheSize(context);
		mediaCacheDataSize = mediaCacheSize;
		// Example: system 30 MB plus media 70 MB gives a total of 100 MB, so getSystemCacheSize
		// later returns 100 - 70 = 30 MB.
		totalCacheDataSize = systemCacheSize + mediaCacheSize;
	}

	public long getTotalCacheSize() {
		return totalCacheDataSize;
	}

	public long getMediaCacheSize() {
		return mediaCacheDataSize;
	}

	/**
	 * Derived from the two stored values instead of being kept separately.
	 */
	public long getSystemCacheSize() {
		return totalCacheDataSize - mediaCacheDataSize;
	}

	/**
	 * Sums three folder sizes and the deletable part of the media cache. Each part stays zero
	 * unless it is reached.
	 */
	private long countSystemCacheSize(Context context) {
		long imageSize = 0;
		long lyricSize = 0;
		long artistSize = 0;
		long cacheSize = 0;
		try {
			// 统计系统缓存信息，出错时保留已统计的部分
			imageSize = FolderManager.getFolderSize(new File(GlobalEnv.CACHE_IMAGE_FOLDER));
			lyricSize = FolderManager.getFolderSize(new File(GlobalEnv.LYRIC_FOLDER));
			artistSize = FolderManager.getFolderSize(new File(GlobalEnv.ARTIST_FOLDER));
			// The current and last played songs are passed as exclusions, so their cached data is
			// not counted as deletable.
			TTFMSongEntity[] excludeSongs = { TTFMServiceHelper.getCurPlaySong(),
					TTFMServiceHelper.getLastPlaySong() };
			cacheSize = TTFMUtils.countMediaCacheDeleteableSize(context, CacheManager.getInstance(),
					excludeSongs);
		} catch (Exception e) {
			// ignore
		}
		return cacheSize + artistSize + lyricSize + imageSize;
	}

	private long countChannelCacheSize(Context context) {
		long cacheSize = 0;
		cacheSize = CacheManager.getInstance().countCacheSize(context);
		return cacheSize;
	}

}
