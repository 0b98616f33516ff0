/*
 * Runs background caching of songs for channels. One shared instance keeps a CacheListQueue of
 * per-channel ICacheList objects and one worker thread at a time. The worker walks the queue,
 * downloads each list's next songs to disk, and reports progress through CacheStateListener
 * callbacks and BroadcastController notifications. Start, pause, stop, continue and delete all
 * work by incrementing cacheVersion and interrupting the old thread; each worker captures the
 * version when created and treats any change as cancellation. Before a channel list is refreshed
 * from the server, offline play history is posted first, and song URLs older than a day are
 * fetched again before download.
 */
package com.elvavik.android.playcenter;

import android.content.Context;

import com.google.gson.Gson;
import com.elvavik.android.controller.BroadcastController;
import com.elvavik.android.controller.ChannelPool;
import com.elvavik.android.controller.LyricsController;
import com.elvavik.android.controller.SingerImgController;
import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.data.LastPlayInfo;
import com.elvavik.android.db.CacheListDB;
import com.elvavik.android.db.CacheSwitchDB;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.FavSongEntity;
import com.elvavik.android.entity.NJCacheItem;
import com.elvavik.android.entity.NextSongGetResult;
import com.elvavik.android.entity.SongInfoGetResult;
import com.elvavik.android.entity.SongQualityListResult;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.http.HttpCacheListGet;
import com.elvavik.android.http.HttpCode;
import com.elvavik.android.http.HttpMusicOff2Online;
import com.elvavik.android.http.HttpSongInfo;
import com.elvavik.android.http.HttpSongQualityList;
import com.elvavik.android.playcenter.cachelist.ChannelCacheList;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.playcenter.cachelist.NJChannelCacheList;
import com.elvavik.android.playcenter.channel.FavSongChannel;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.utils.DownloadUtils;
import com.elvavik.android.utils.FileUtil;
import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class CacheManager {
	
	private static final String TAG = CacheManager.class.getSimpleName();
	
	private static CacheManager instance;

	/**
	 * 24 h in milliseconds: 24*60*60*1000 = 86,400,000; isUrlInvalid compares how long ago a
	 * song's URL was fetched against this.
	 */
	private static final long URL_VALID_TIME = 24/*h*/*60/*min*/*60/*s*/*1000L/*ms*/;

	/**
	 * Holds every channel's cache list and the order they are visited in. Callers invoke
	 * setToFirst with the favourites channel first and the preferred channel second, so the
	 * preferred channel's call is always applied last.
	 */
	private CacheListQueue cacheListQueue;
	/**
	 * Every loop over the listeners runs inside synchronized(this), matching the synchronized add
	 * and remove methods.
	 */
	private Vector<CacheStateListener> stateListeners;

	/**
	 * Set by the worker to the channel and list it is handling, and reset to null at the start of
	 * each pass; pause and delete compare against curCacheList to decide whether the worker must
	 * move on.
	 */
	private ChannelEntity curCachingChannel;
	private ICacheList curCacheList;
	
	/**
	 * The song the worker is downloading right now, or null between songs.
	 */
	private TTFMSongEntity curCachingSong;


	public synchronized ChannelEntity getCurCachingChannel() {
		return curCachingChannel;
	}

	public synchronized TTFMSongEntity getCurCachingSong() {
		return curCachingSong;
	}

	/**
	 * Context from the most recent public entry point. updateCacheList, refreshSongUrl,
	 * uploadOfflinePlayedList and markUsed read it, so an entry point that sets it must have run
	 * first.
	 */
	private Context context;

	/**
	 * Creates the single instance on the first call.
	 */
	public static CacheManager getInstance() {
		if(instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}
	
	private CacheManager() {
		cacheListQueue = new CacheListQueue();
		stateListeners = new Vector<CacheStateListener>();
	}
	
	/**
	 * A listener already in the vector is not added again, so it gets one callback per event.
	 */
	public synchronized void addCacheStateListener(CacheStateListener listener) {
		if(!stateListeners.contains(listener)) {
			stateListeners.add(listener);
		}
	}

	public synchronized void removeCacheStateListener(CacheStateListener listener) {
		stateListeners.remove(listener);
	}
	
	/**
	 * Adds the channel to ChannelPool and queues a cache list built from a NextSongGetResult or a
	 * FavSongEntity array. A null channel or any other result type queues nothing and returns
	 * null.
	 */
	public ICacheList setCacheList(Context context, ChannelEntity channel, Object result) {
		ICacheList cacheList = null;
		if (channel != null) {
			ChannelPool.add(context, channel);

			if (result instanceof NextSongGetResult) {
				cacheList = cacheListQueue.add(context, channel, (NextSongGetResult) result);
			} else if (result instanceof FavSongEntity[]){
				cacheList = cacheListQueue.add(context, channel, (FavSongEntity[]) result);
			}
		}
		return cacheList;
	}
	
	/**
	 * Generation counter. Every restart or stop increments it, and a running worker compares its
	 * captured copy with it to know it has been replaced.
	 */
	private int cacheVersion;
	private Thread cacheThread;
	
	/**
	 * Starts a full pass only when there is no worker or the last one has ended, so a running
	 * download is never interrupted here.
	 */
	private void ensureDownloading(final Context context) {
		this.context = context;
		if (cacheThread == null || !cacheThread.isAlive()) {
			downloadNextCacheList(context);
		}
	}

	/**
	 * Single-list variant: moves the favourites channel and then nextChannelId forward, replaces
	 * any worker, and starts a thread that takes only the next list and downloads at most one song
	 * from it. oldChannelId is not read.
	 */
	public void cacheCurChannelNextOnly(final Context context, final int oldChannelId, int nextChannelId) {
		
		this.context = context;
		cacheListQueue.setToFirst(FavSongChannel.getInstance(context).getChannelId());
		cacheListQueue.setToFirst(nextChannelId);
		
		if (cacheThread != null) {
			cacheThread.interrupt();
		}
		// The increment comes before the Runnable is built, so its version field captures the new
		// value.
		cacheVersion++;
		cacheThread = new Thread(new Runnable() {
			
			final int version = cacheVersion;
			
			@Override
			public void run() {
					curCachingChannel = null;
					curCachingSong = null;
					
					curCacheList = cacheListQueue.getNextCacheList();
					
					if (curCacheList != null) {
						ICacheList cacheList = curCacheList;
						curCachingChannel = cacheList.getChannel();
						System.out.println("next:cacheList..." + cacheList.getChannelId() + "(" + cacheList.getTotalCacheTime() +"):" + cacheList.toString());
						cacheList.updateValues();
						boolean cacheFinished = cacheList.isFinished();
						boolean pauseState = cacheList.isPause();
						
						// A list that still has work and is not paused gets its current index
						// reset to 0 before getNext2Cache is asked for a song.
						if (!cacheFinished && ! pauseState) {
							cacheList.setCurIndex(0);
						}
						
						synchronized (CacheManager.this) {
							for (CacheStateListener listener : stateListeners) {
								listener.onCacheListStart(cacheList.getChannelId());
							}
						}

						// If another restart or stop bumped the version while listeners ran, the
						// download is skipped but onCacheListFinish is still sent.
						if (version == cacheVersion) 
						{
							TTFMSongEntity music = cacheList.getNext2Cache(context);
							if (music != null) {
								System.out.println("next:" + music.getMusicID() + "...downlaod");
								if (isUrlInvalid(music)) {
									refreshSongUrl(music);
								}
								curCachingSong = music;
								ChannelEntity channel = cacheList.getChannel();
								downloadSong(context, music, channel, new DownloadUtils.DownloadControllor() {
									
									@Override
									public boolean isCancled() {
										// The download polls this, so any later version bump makes
										// it report cancelled.
										return version != cacheVersion;
									}
								});
							}
							cacheList.updateValues();
						}
						synchronized (CacheManager.this) {
							for (CacheStateListener listener : stateListeners) {
								listener.onCacheListFinish(cacheList.getChannelId());
							}
						}
					}
			}
		});
		cacheThread.start();
	}
	
	/**
	 * Marks the channel's list paused. If the worker is on that same list, it is invalidated and a
	 * new pass is started so caching moves to another list. An unknown channel id does nothing,
	 * not even a broadcast.
	 */
	public void pauseCache(Context context, int channelId) {
		System.out.println("next:pauseCache。。。" + channelId);
		this.context = context;
		ICacheList changedCacheList = cacheListQueue.getCacheListById(channelId);
		if (changedCacheList != null) {
			changedCacheList.setPause(true);
			
			if (curCacheList != null) {
				System.out.println("next:pauseCache。。。cur:" + curCacheList.getChannelId());
			}
			if (curCacheList != null && curCacheList.getChannelId() == changedCacheList.getChannelId()) {
				if (cacheThread != null) {
					cacheThread.interrupt();
					cacheVersion++;
				}
				System.out.println("next:pauseCache。。。" + channelId + "...stop");
				downloadNextCacheList(context);
			}
			
			BroadcastController.notifyCachedStateChanged(context, channelId);
		}
	}
	
	/**
	 * Sets pausedBySystem and invalidates the worker, then tells listeners and broadcasts. The
	 * flag is cleared by continueCache, or by downloadNextCacheList when its network check passes.
	 */
	public void stopCache(Context context) {
		System.out.println("next:stopCache。。。");
		this.context = context;
		pausedBySystem = true;
		if (cacheThread != null) {
			cacheThread.interrupt();
			cacheVersion++;
		}
		synchronized (CacheManager.this) {
			for (CacheStateListener listener : stateListeners) {
				listener.onCacheStoped();
			}
		}
		BroadcastController.notifyCacheManagerStop(context);
	}
	
	/**
	 * Saves the channel's cache switch as on before handing over to continueCache.
	 */
	public void startCache(final Context context, int channelId, boolean clearPause) {
		CacheSwitch.getInstance(context).setChannelCacheSwitchOn(channelId, true);
		CacheSwitchDB.save(context, CacheSwitch.getInstance(context));
		
		continueCache(context, channelId, clearPause);
	}
	
	/**
	 * Every list except the playing channel's has its next1/next2 emptied.
	 */
	public void continueCache(final Context context, int changeChannelId, boolean clearPause) {
		this.context = context;
		// Stays true when nothing is playing. It becomes false only while the playing song is
		// still downloading; then an alive worker is kept instead of being replaced.
		boolean finished = true;
		// -1 stands for no playing channel.
		int curChannelId = -1;
		ChannelEntity curChannel = TTFMServiceHelper.getCurChannel();
		if (curChannel != null) {
			curChannelId = curChannel.getChannelId();
			TTFMSongEntity music = TTFMServiceHelper.getCurPlaySong();
			if (music != null) {
				finished = music.isDownloadFinish();
			}
		}
		
		System.out.println("next:continueCache。。。" + changeChannelId);
		ICacheList changedCacheList = cacheListQueue.getCacheListById(changeChannelId);
		if (changedCacheList != null) {
			// With clearPause false, a user pause is kept but the list's values are still
			// refreshed.
			if (clearPause) {
				changedCacheList.setPause(false);
			}
			changedCacheList.updateValues();
		}
		
		pausedBySystem = false;

		BroadcastController.notifyCachedStateChanged(context, changeChannelId);

		cacheListQueue.setToFirst(FavSongChannel.getInstance(context).getChannelId());
		// The playing channel is moved forward last, after the favourites channel.
		cacheListQueue.setToFirst(curChannelId);
		for (int i = 0; i < cacheListQueue.size(); i++) {
			ICacheList cacheList = cacheListQueue.getCacheListInSortAt(i);
			if (cacheList != null && cacheList.getChannelId() != curChannelId) {
				System.out.println("empty(" + cacheList.getChannelId() + "):" + cacheList.toString());
				if (cacheList instanceof ChannelCacheList) {
					((ChannelCacheList)cacheList).emptyNext1Nex2();
				} else if (cacheList instanceof NJChannelCacheList) {
					((NJChannelCacheList)cacheList).emptyNext1Nex2();
				}
			}
		}
		// When the playing song is fully downloaded, a new pass replaces any worker. Otherwise a
		// pass starts only if no worker is alive.
		if(finished){
			downloadNextCacheList(context);
		}else{
			ensureDownloading(context);
		}
	}
	
	/**
	 * Empties one channel's cache. If the worker is on that list, the pass moves on, or caching
	 * stops when it is the only queued list. The list is reset and emptied, files are deleted if
	 * asked, the channel's switch and duration are cleared and saved, and listeners get the
	 * removed items.
	 */
	public void deleteCache(Context context, int changeChannelId, int curChannelId, boolean deleteFile) {
		this.context = context;
		ICacheList changedCacheList = cacheListQueue.getCacheListById(changeChannelId);
		List<CacheItem> cacheItems = null;
		if (changedCacheList != null) {
			if (curCacheList != null && curCacheList.getChannelId() == changedCacheList.getChannelId()) {
				if (cacheListQueue.size() == 1) {
					this.stopCache(context);
				} else {
					this.downloadNextCacheList(context);
				}
			}
			changedCacheList.setPause(false);
			changedCacheList.setCacheDuration(0);

			cacheItems = changedCacheList.emptyCacheList();
		}
		
		// The playing channel and the favourites channel keep their list object and only leave the
		// sort order. Any other channel is removed from the queue entirely.
		if (changeChannelId == curChannelId || changeChannelId == FavSongChannel.getInstance(context).getChannelId()) {
			cacheListQueue.removeFromSort(context, changeChannelId);
		} else {
			cacheListQueue.remove(context, changeChannelId);
		}
		
		if (deleteFile && cacheItems != null) {
			for (CacheItem peek : cacheItems) {
				// A file is kept while its URL still appears in any list reachable through the
				// sort order, so songs shared with another channel survive.
				if (peek.url != null && !isContains(peek.url)) {
					System.out.println("deleteFile:" + peek.MusicID);
					FileUtil.deleteFile(TTFMUtils
							.generateMusicSavePath(peek.MusicID, peek.url));
					TTFMBaseDB.getDownloadHistoryDB(context).deleteHistoryByKey(
							TTFMUtils.generateUniqueKey(peek.MusicID, peek.url));
				}
			}
		}
		
		CacheSwitch.getInstance(context).setChannelCacheDuration(changeChannelId, 0);
		CacheSwitch.getInstance(context).setChannelCacheSwitchOn(changeChannelId, false);
		
		CacheSwitchDB.save(context, CacheSwitch.getInstance(context));
		
		BroadcastController.notifyCachedNumChanged(context, changeChannelId);
		synchronized (CacheManager.this) {
			for (CacheStateListener listener : stateListeners) {
				listener.onCacheClear(changeChannelId, cacheItems);
			}
		}
	}
	
	/**
	 * Main pass launcher. It does nothing unless the network-type check against "wifi" passes and
	 * the playing song, if any, is fully downloaded. It then interrupts the old worker, bumps the
	 * version, and starts a thread that takes lists from getNextCacheList until the queue reports
	 * finished, the version changes, or as many lists as the queue holds have been handled.
	 */
	private void downloadNextCacheList(final Context context) {
		String netType = SystemUtil.getNetworkType(context);
		if(netType == "wifi"){
		pausedBySystem = false;
		
		boolean finished = true;
		ChannelEntity curChannel = TTFMServiceHelper.getCurChannel();
		if (curChannel != null) {
			TTFMSongEntity music = TTFMServiceHelper.getCurPlaySong();
			if (music != null) {
				finished = music.isDownloadFinish();
			}
		}
		
		if (finished) {
			if (cacheThread != null) {
				cacheThread.interrupt();
			}
			System.out.println("Cache::downloadNextCacheList");
			cacheVersion++;
			cacheThread = new Thread(new Runnable() {
				
				final int version = cacheVersion;

				@Override
				public void run() {
					BroadcastController.notifyCacheManagerStart(context);
					
					// Counts lists completed in this pass; bounding it by the queue size stops one
					// pass from cycling through the lists forever.
					int handledLists = 0;
					do {
						curCachingChannel = null;
						curCachingSong = null;
						
						curCacheList = cacheListQueue.getNextCacheList();
						if (curCacheList != null) {
							ICacheList cacheList = curCacheList;
							
							curCachingChannel = cacheList.getChannel();
							System.out.println("next:cacheList..." + cacheList.getChannelId() + "(" + cacheList.getTotalCacheTime() +"):" + cacheList.toString());
							
							boolean cacheListPause = cacheList.isPause();
							int channelId = cacheList.getChannelId();
							
							/* 检查是否需要更新cache目录 */
							long cacheDuration = CacheSwitch.getInstance(context).getChannelCacheDuration(channelId);
							// A paused list, or a channel with no configured duration, keeps its
							// current items. Only a ChannelCacheList is refreshed from the server,
							// and only when it is empty, has been used, or was built for a
							// different duration.
							if (!cacheListPause && cacheDuration > 0) {
								boolean isDurationChanged = cacheDuration != cacheList.getCacheDuration();
								if (cacheList instanceof ChannelCacheList) {
									if (cacheList.checkEmpty() || cacheList.hasUsed() || isDurationChanged) {
										updateCacheList((ChannelCacheList) cacheList);
									}
								}
							}

							
							BroadcastController.notifyCachedStateChanged(context, cacheList.getChannelId());
							cacheList.updateValues();
							
							boolean cacheFinished = cacheList.isFinished();

							if (!cacheFinished && !cacheListPause) {
								cacheList.setCurIndex(0);
							}
							synchronized (CacheManager.this) {
								for (CacheStateListener listener : stateListeners) {
									listener.onCacheListStart(cacheList.getChannelId());
								}
							}

							// Caps getNext2Cache calls per list at (items + 1) * 2. For example, a
							// 10-item list allows 22 calls, including those that return
							// already-finished songs, so songs that keep failing cannot hold the
							// worker on one list.
							int count = 0;
							while (!cacheFinished && !cacheListPause
									&& version == cacheVersion
									&& count < (cacheList.getItemNum() + 1)
									* 2) {
								// The 50 ms sleep is where an interrupt ends the thread; returning
								// here also skips onCacheListFinish and the rest of the pass.
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									e.printStackTrace();
									return;
								}

								TTFMSongEntity music = cacheList
										.getNext2Cache(context);
								count++;
								// Songs already complete on disk are reported as finished and
								// skipped without a download, each still using up one count.
								while (music != null
										&& music.isDownloadFinish()) {
									BroadcastController.notifyCachedNumChanged(
											context,
											cacheList.getChannelId());
									BroadcastController
									.notifyCacheSongFinished(
											context,
											music.getMusicID());
									synchronized (CacheManager.this) {
										for (CacheStateListener listener : stateListeners) {
											listener.onCacheFinish(
													music,
													new File(
															TTFMUtils
															.generateMusicSavePath(
																	music.getMusicID(),
																	music.getURL())));
										}
									}
									music = cacheList.getNext2Cache(context);
									count++;
								}
								if (music != null) {
									System.out.println("next:"
											+ music.getMusicID()
											+ "...downlaod");
									if (isUrlInvalid(music)) {
										refreshSongUrl(music);
									}
									curCachingSong = music;
									ChannelEntity channel = cacheList
											.getChannel();
									downloadSong(
											context,
											music,
											channel,
											new DownloadUtils.DownloadControllor() {

												@Override
												public boolean isCancled() {
													return version != cacheVersion;
												}
											});
								}
								cacheList.updateValues();
								// Read again after each song because pauseCache and toggleCache
								// can change the list from other threads.
								cacheFinished = cacheList.isFinished();
								cacheListPause = cacheList.isPause();
							}
							cacheList.updateValues();

							BroadcastController.notifyCacheChannelFinished(
									context, cacheList.getChannelId());
							synchronized (CacheManager.this) {
								for (CacheStateListener listener : stateListeners) {
									listener.onCacheListFinish(cacheList
											.getChannelId());
								}
								handledLists++;
							}
						}
						// 每个缓存列表最多处理一次
					} while (!cacheListQueue.isFinish() && version == cacheVersion
							&& handledLists < cacheListQueue.size());
				}
			});

			cacheThread.start();
		}
		}
	}
	
	/* 检查是否需要更新cache目录 */
	private boolean updateCacheList(ChannelCacheList cacheList) {
		// Becomes true whenever the server sent any bytes, even with a failing code. It stays
		// false when the upload fails, there is no reply, or an exception occurs.
		boolean updated = false;
		
		int channelId = cacheList.getChannelId();
		// The duration sent is 0 whenever the channel's switch is off, whatever duration is
		// stored.
		long cacheDuration = CacheSwitch.getInstance(context).isChannelCahcheSwitherOn(channelId) ? CacheSwitch.getInstance(context).getChannelCacheDuration(channelId) : 0;
		CacheItem lastPlayed = cacheList.getLastPlayItem();
		// Without a last played item, music id 0 and serial number 0 are sent.
		long sn = 0;
		long mid = 0;
		if (lastPlayed != null) {
			mid = lastPlayed.MusicID;
			sn = lastPlayed.SerialNo;
		}

		System.out.println("updateCacheList:" + mid + "," + sn + ",cacheDuration:" + cacheDuration);
		try {/*先把离线的SONG POST给HTTP服务器*/
			// Offline play history must reach the server first; if that fails, the list is left
			// untouched.
			boolean uploadOk = uploadOfflinePlayedList(channelId);
			if(!uploadOk){
				return false;
			}
			int soudQuality =  Setting.getNetWordSoundquality(context);
			byte[] jsonBytes = HttpCacheListGet
					.getInstance()
					.get(TTFMUtils.getLoginUserId(), channelId, null,
							cacheDuration, channelId, mid, sn,soudQuality);
			if (jsonBytes != null) {
				Gson gson = new Gson();
				String json = new String(jsonBytes, "UTF-8");

				System.out.println(json);
				NextSongGetResult result = gson.fromJson(json, NextSongGetResult.class);
				if (result != null && HttpCode.isOk(result.getCode())) {
					// Stamping the next song's channel and fetch time makes isUrlInvalid count its
					// day from now.
					result.getNext2().setChannelID(channelId);
					result.getNext2().setUrlGetTime(System.currentTimeMillis());
					if (result.getCacheList() != null) {
						for (CacheItem peek : result.getCacheList()) {
							peek.ChannelID = channelId;
						}
					}

					// The duration is stored first so the next pass sees no duration change. The
					// played list is cleared after the new items are installed.
					cacheList.setCacheDuration(cacheDuration);
					cacheList.setCacheList(result);
					cacheList.cleanPlayedList();
				}
				updated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updated;
	}

	/**
	 * Downloads one song to its generated save path and blocks until it finishes or is cancelled.
	 * Buffering progress is written to the song, the download-history DB, the current list and
	 * listeners. Connection errors and exceptions call refreshSongUrl so a later attempt uses a
	 * fresh URL. An empty or null save path skips everything.
	 */
	private void downloadSong(final Context context, final TTFMSongEntity music, final ChannelEntity channel, DownloadUtils.DownloadControllor downloadControllor) {
		System.out.println("next:dowload..." + music.getMusicID());
		String url = music.getURL();
		String savePath = TTFMUtils.generateMusicSavePath(music.getMusicID(), music.getURL());
		if (savePath != null && !savePath.isEmpty()) {
			
			File file = DownloadUtils.downloadProgressive2(url,
					savePath,
					SystemUtil.getAvailableByteSpace(), 4096,
					music.getDownloadSize(), 
					new DownloadUtils.OnBufferingListener() {
						
						@Override
						public void onOutOfMaxSize(String url, long outter) {
						}
						
						@Override
						public void onExceptionThrows(String url, Exception e) {
							System.out.println("next:dowload...onExceptionThrows:" + url);
							refreshSongUrl(music);
						}
						
						@Override
						public void onConnnectError(String url, int statusCode) {
							System.out.println("next:dowload...onConnnectError:" + url);
							refreshSongUrl(music);
						}
						
						@Override
						public void onBuffering(String url, long progess, long max) {
							// Progress for a URL other than the song's current one, such as after
							// refreshSongUrl replaced it, is ignored.
							if (music != null && music.getURL().equals(url)) {
								music.setFileSize(max);
								music.setDownloadSize(progess);
								TTFMBaseDB.getDownloadHistoryDB(context).addDownloadHistory(
										music);

								if (curCacheList != null) {
									curCacheList.updateValues();
								}

								synchronized (CacheManager.this) {
									for (CacheStateListener listener : stateListeners) {
										listener.onCaching(music, progess, max);
									}
								}
							}
						}
					},
					downloadControllor);
			// After a cancelled download there is no history write, no lyrics or singer image, and
			// no finish notification.
			if (!downloadControllor.isCancled()) {
				if (file != null) {
					TTFMBaseDB.getDownloadHistoryDB(context).addDownloadHistory(music);
				}
				if (TTFMUtils.isDownloadLyricAndSingerAllowed(context, channel, music)) {
					SingerImgController.getSingerImage(context, music, true);
					LyricsController.getLyric(context, music, true);
				}

				// Channel id 0 is used when no channel is given.
				int channelId = (channel != null ? channel.getChannelId() : 0);
				if (music.isDownloadFinish()) {
					long musicId = music.getMusicID();
					
					System.out.println("next:" + musicId + "...finished");

					BroadcastController.notifyCachedNumChanged(context, channelId);
					BroadcastController.notifyCacheSongFinished(context,
							musicId);
					synchronized (CacheManager.this) {
						for (CacheStateListener listener : stateListeners) {
							listener.onCacheFinish(music, file);
						}
					}
				}
			}
		}
	}

	/**
	 * For an NJChannelCacheList, finds the song's cache item to get its type and queries the
	 * quality-list service; a song without a matching item is left unchanged. Any other list, or
	 * no list, uses the song-info service. The same URL only renews the fetch time. A new URL
	 * deletes the old history row, replaces the URL and resets the recorded download size to 0.
	 */
	private void refreshSongUrl(TTFMSongEntity music) {
		System.out.println("MusicID2FileInfo::retry.." + music.getChannelID() + "," + music.getMusicID());
		TTFMSongEntity serverInfo = null;
		ICacheList cacheList = getCacheListById(music.getChannelID());
		if (cacheList != null && cacheList instanceof NJChannelCacheList) {
			List<CacheItem> list = cacheList.getCacheList();
			if (list != null) {
				for (CacheItem peek : list) {
					if (peek.MusicID == music.getMusicID() && peek.tag != null && peek.tag instanceof NJCacheItem) {
						int nj_type = ((NJCacheItem)peek.tag).type;
						serverInfo = MusicID2FileInfoV2(context, music.getChannelID(), music.getMusicID(), nj_type, peek);
						break;
					}
				}
			}
		} else {
			serverInfo = MusicID2FileInfo(context, music.getChannelID(), music.getMusicID());
		}
		if (serverInfo != null) {
			if (music.getURL().equals(serverInfo.getURL())) {
				music.setUrlGetTime(serverInfo.getUrlGetTime());
			} else {
				TTFMBaseDB.getDownloadHistoryDB(context).deleteHistoryByUrl(music.getURL());
				music.setURL(serverInfo.getURL());
				music.setUrlGetTime(serverInfo.getUrlGetTime());
				music.setDownloadSize(0);
			}
		}
	}
	
	/**
	 * When local is true and history holds a finished download of the same music under a different
	 * URL, that record is copied into music so the existing file is used. The file size on disk
	 * then becomes the download size, and the song is saved to history.
	 */
	public static void updateState(Context context, TTFMSongEntity music,
			boolean local) {
		if (music != null) {
			long musicID = music.getMusicID();
			String url = music.getURL();
			if (local) {
				TTFMSongEntity downloadSong = TTFMBaseDB
						.getDownloadHistoryDB(context).findDownloadHistorySmart(
								musicID, url);
				if (downloadSong != null && downloadSong.isDownloadFinish()
						&& !downloadSong.getURL().equals(music.getURL())) {
					/* 使用已下载完成的本地记录 */
					downloadSong.setProgress(music.getProgress());
					TTFMUtils.CloneTTFMSongEntity(downloadSong, music);

					musicID = music.getMusicID();
					url = music.getURL();
				}
			}
			File file = new File(TTFMUtils.generateMusicSavePath(musicID, url));
			if (file.exists()) {
				music.setDownloadSize(file.length());
			}
			TTFMBaseDB.getDownloadHistoryDB(context).addDownloadHistory(music);
		}
	}
	
	public void saveCacheList(Context context) {
		CacheListDB.save(context, cacheListQueue);
	}

	/**
	 * Replaces the queue with the saved one after checking its validity, then moves favourites and
	 * the current channel forward. With ssr true, a pass also starts if no worker is alive. When
	 * nothing is saved, nothing changes and nothing is broadcast.
	 */
	public synchronized void resumeCacheList(Context context, int curChannelId, boolean ssr) {
		CacheListQueue savedQueue = null;
		savedQueue = CacheListDB.get(context);
		if (savedQueue != null) {
			savedQueue.checkCacheListValidity(context);
			System.out.println("resume..." + curChannelId + "," + ssr);
			cacheListQueue = savedQueue;

			cacheListQueue.setToFirst(FavSongChannel.getInstance(context).getChannelId());
			cacheListQueue.setToFirst(curChannelId);
			if (ssr) {
				ensureDownloading(context);
			}
			BroadcastController.notifyCacheManagerResumed(context);
		}
	}
	
	public void checkCacheListValidity(Context context) {
		if (cacheListQueue != null) {
			cacheListQueue.checkCacheListValidity(context);
		}
	}

	/**
	 * This getter and the next three return 0 for a channel that has no list.
	 */
	public long getTotalCacheTime(int channelId) {
		ICacheList list = cacheListQueue.getCacheListById(channelId);
		return list == null ? 0 : list.getTotalCacheTime();
	}

	public long getCurCacheTime(int channelId) {
		ICacheList list = cacheListQueue.getCacheListById(channelId);
		return list == null ? 0 : list.getCurCacheTime();
	}
	
	public int getCacheListNum(int channelId) {
		ICacheList list = cacheListQueue.getCacheListById(channelId);
		return list == null ? 0 : list.getItemNum();
	}
	
	public int getCachedNum(int channelId) {
		ICacheList list = cacheListQueue.getCacheListById(channelId);
		return list == null ? 0 : list.getCachedNum();
	}
	
	public int getQueueSize() {
		return cacheListQueue.size();
	}

	public ICacheList getCacheListInSortAt(int position) {
		return cacheListQueue.getCacheListInSortAt(position);
	}

	public ICacheList getCacheListAt(int position) {
		return cacheListQueue.getCacheListAt(position);
	}
	
	public Set<Integer> getKeyMap() {
		return cacheListQueue.getKeyMap();
	}

	public ICacheList getCacheListById(int channelId) {
		return cacheListQueue.getCacheListById(channelId);
	}
	
	/**
	 * Lists are scanned in sort order, and lists whose items are null are skipped.
	 */
	public boolean isContains(String url) {
		for (int i = 0; i < cacheListQueue.size(); i++) {
			ICacheList cacheList = cacheListQueue.getCacheListInSortAt(i);
			List<CacheItem> items = cacheList.getCacheList();
			if (items != null) {
				for (CacheItem peek : items) {
					// A null url never matches.
					if (url != null && url.equals(peek.url)) {
						return true;
					}
				}
			} else {
				continue;
			}
		}
		return false;
	}
	
	/**
	 * Adds getCacheSize over the lists in sort order; null slots add nothing.
	 */
	public long countCacheSize(Context context) {
		long size = 0;
		for (int i = 0; i < cacheListQueue.size(); i++) {
			ICacheList cacheList = cacheListQueue.getCacheListInSortAt(i);
			if (cacheList != null) {
				size += cacheList.getCacheSize(context);
			}
		}
		
		return size;
	}
	
	/**
	 * The broadcast uses the context stored by an earlier entry point.
	 */
	public void markUsed(int channelId, long musicId) {
		ICacheList list = getCacheListById(channelId);
		if (list != null) {
			list.markUsed(musicId);

			BroadcastController.notifyCachedNumChanged(context, channelId);
		}
	}
	
	/**
	 * Uses the network sound quality from settings.
	 */
	public static TTFMSongEntity MusicID2FileInfo(Context context, int channelId, long musicID) {
		return MusicID2FileInfo(context, channelId, musicID, Setting.getNetWordSoundquality(context));
	}

	/**
	 * Fetches the song's quality list and picks the audition whose type equals nj_type; if several
	 * match, the last one wins. The chosen audition is also stored into peek.tag. Returns null
	 * when there is no reply, the code fails, nothing matches, or an exception occurs.
	 */
	public static TTFMSongEntity MusicID2FileInfoV2(Context context, int channelId, long musicId, int nj_type, CacheItem peek) {
		System.out.println("MusicID2FileInfoV2::channelId.." + channelId + ", musicId.." + musicId);
		try {
			String json = null;
			byte[] result = HttpSongQualityList.getInstance().get(TTFMUtils.getLoginUserId(), channelId, musicId);
			if (result != null) {
				json = new String(result, "UTF-8");
				Log.i(TAG, json);
			} else {
				return null;
			}
			if (json != null) {
				Gson gson = new Gson();
				SongQualityListResult serverInfo = gson.fromJson(json, SongQualityListResult.class);
				if (serverInfo != null && HttpCode.isOk(serverInfo.getCode())) {
					TTFMSongEntity info = null;
					List<SongQualityListResult.Audition> auditionList = serverInfo.getAuditionList();
					if (auditionList != null) {
						for (Iterator iterator = auditionList.iterator(); iterator.hasNext();) {
							SongQualityListResult.Audition audition = (SongQualityListResult.Audition) iterator.next();
							if (nj_type == audition.type) {
								NJCacheItem km = new NJCacheItem();
								km.bitrate = audition.bitrate;
								km.format = audition.format;

								km.MusicID = serverInfo.getMusicId();
								km.song_name = serverInfo.getSongName();
								km.singer_id = serverInfo.getSingerId();
								km.singer_name = serverInfo.getSingerName();
								km.url = audition.url;

								km.type = audition.type;

								km.fileSize = audition.FileSize;
								km.duration = audition.Duration;

								if (peek != null) {
									peek.tag = km;
								}

								info = TTFMUtils.changeToTTFMSongEntity(km);
							}
						}
					}
					if (info != null) {
						info.setChannelID(channelId);
						info.setUrlGetTime(System.currentTimeMillis());
					}
					return info;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the server's music entity stamped with channel and fetch time. Returns null when
	 * there is no reply, the code fails, the reply holds no music, or an exception occurs.
	 */
	public static TTFMSongEntity MusicID2FileInfo(Context context, int channelId, long musicID, int netWordSoudQuality) {
		System.out.println("MusicID2FileInfo::channelId.." + channelId + ", musicId.." + musicID);
		try {

			String json = null;
			byte[] result = HttpSongInfo.getInstance().get(TTFMUtils.getLoginUserId(), channelId, musicID, netWordSoudQuality);
			if (result != null) {
				json = new String(result, "UTF-8");
				Log.i(TAG, json);
			} else {
				return null;
			}
			if (json != null) {
				Gson gson = new Gson();
				SongInfoGetResult serverInfo = gson.fromJson(json, SongInfoGetResult.class);
				if (serverInfo != null && HttpCode.isOk(serverInfo.getCode())) {
					TTFMSongEntity info = serverInfo.getMusic();
					if (info != null) {
						info.setChannelID(channelId);
						info.setUrlGetTime(System.currentTimeMillis());
					}
					return info;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A fetch time of 0 always counts as expired, because the current time is far beyond
	 * 86,400,000 ms.
	 */
	public boolean isUrlInvalid(TTFMSongEntity music) {
		return (System.currentTimeMillis() - music.getUrlGetTime()) > URL_VALID_TIME;
	}
	
	/**
	 * Callbacks are sent from the worker thread and from the caller's thread; onOutOfMaxSize,
	 * onExceptionThrows and onConnnectError are not invoked by this class.
	 */
	public static interface CacheStateListener {
		public void onOutOfMaxSize(TTFMSongEntity song, long size);
		public void onExceptionThrows(TTFMSongEntity song, Exception error);
		public void onConnnectError(TTFMSongEntity song, int statusCode);

		public void onCaching(TTFMSongEntity song, long progress, long fileSize);
		public void onCacheFinish(TTFMSongEntity song, File file);

		public void onCacheListStart(int channelId);
		public void onCacheListFinish(int channelId);

		public void onCacheClear(int channelId, List<CacheItem> cacheItems);
		public void onCacheStoped();
	}

	/**
	 * Set by stopCache and cleared when caching continues or a pass is allowed to start.
	 */
	private boolean pausedBySystem;
	
	public boolean isPausedBySystem() {
		return pausedBySystem;
	}

	/**
	 * 用于上传离线播放历史到在线服务器上。
	 * @param channelId
	 * @return true表示无需续传或者操作成功, false表示操作不成功
	 */
	public boolean uploadOfflinePlayedList(int channelId) {
		// The favourites channel never uploads history.
		if(channelId == FavSongChannel.getInstance(context).getChannelId()){
			return true;
		}
		ICacheList changedCacheList = cacheListQueue.getCacheListById(channelId);

		if (changedCacheList == null) {	return true; }
		// Only a ChannelCacheList keeps a played list; any other list kind returns true without a
		// request.
		if (changedCacheList instanceof ChannelCacheList) {
			List<LastPlayInfo> list = ((ChannelCacheList) changedCacheList).getPlayedList();
			if(list == null){ return true;}
			int size = list.size();
			if(size == 0){return true;}

			// Each buffer becomes a comma-separated id list. For example, played 5, 7, 9 with 7
			// skipped gives songPlayed "5,7,9" and skippedIds "7".
			StringBuffer songPlayed = new StringBuffer();
			StringBuffer skippedIds = new StringBuffer();
			StringBuffer collectedIds = new StringBuffer();
			StringBuffer lovedIds = new StringBuffer();
			StringBuffer hatedIds = new StringBuffer();
			// The last entry supplies the channel, serial number, song, duration and played
			// milliseconds sent to the server.
			LastPlayInfo lastInfo = list.get(size-1);

			for(LastPlayInfo info : list){
				long musicId = info.musicId;
				if (songPlayed.length() > 0) {
					songPlayed.append(',');
				}
				songPlayed.append(musicId);

				if (info.isSkipped) {
					if (skippedIds.length() > 0) {
						skippedIds.append(',');
					}
					skippedIds.append(musicId);
				}

				if (info.isCollected) {
					if (collectedIds.length() > 0) {
						collectedIds.append(',');
					}
					collectedIds.append(musicId);
				}
				if (info.hasZan) {
					if (lovedIds.length() > 0) {
						lovedIds.append(',');
					}
					lovedIds.append(musicId);
				}
				if (info.isHated) {
					if (hatedIds.length() > 0) {
						hatedIds.append(',');
					}
					hatedIds.append(musicId);
				}
			}
			boolean isEmpty = lastInfo == null;
			int lastPlayRequestChannelId = isEmpty ? 0 : lastInfo.channelId;
			long lastSerialNo = isEmpty ? 0 : lastInfo.serialNo;
			long lastPlayedMusicID = isEmpty ? 0 : lastInfo.musicId;
			int lastDuration = isEmpty ? 0 : lastInfo.duration;
			int lastPlayedMs = isEmpty ? 0 : lastInfo.playedMS;

			long userId = TTFMUtils.getLoginUserId();
			long oldUserId = TTFMUtils.getOldUserId();
			
			long cacheDuration = CacheSwitch.getInstance(context).getChannelCacheDuration(channelId);
			try {
				byte[] jsonBytes = HttpMusicOff2Online.getInstance().get(userId,
						lastPlayRequestChannelId,
						cacheDuration,
						"",
						oldUserId, 
						lastPlayedMusicID,
						lastSerialNo,
						lastDuration, lastPlayedMs, 
						songPlayed.toString(), skippedIds.toString(), collectedIds.toString(),
						lovedIds.toString(), hatedIds.toString(),Setting.getNetWordSoundquality(context));

				// A null reply counts as success and keeps the played list for the next try.
				if (jsonBytes != null) {
					Gson gson = new Gson();
					String json = new String(jsonBytes, "UTF-8");
					Log.i(TAG, json);
					NextSongGetResult result = gson.fromJson(json,
							NextSongGetResult.class);
					// An OK code clears the played list and installs the returned list; any other
					// code returns false.
					if (result != null && HttpCode.isOk(result.getCode())) {
						((ChannelCacheList) changedCacheList).cleanPlayedList();
						result.getNext2().setChannelID(channelId);
						result.getNext2().setUrlGetTime(System.currentTimeMillis());
						if (result.getCacheList() != null) {
							for (CacheItem peek : result.getCacheList()) {
								peek.ChannelID = channelId;
							}
						}
						changedCacheList.setCacheList(result);
					}else{
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Same flow as deleteCache, but for the favourites channel. The list leaves the queue only
	 * when clear is set, and when the channel has no list nothing happens, including no switch
	 * change or listener call.
	 */
	public void deleteFavSongCache(Context context, int curChannelId,boolean clear,
			boolean deleteFile) {
		int changeChannelId = FavSongChannel.getInstance(context).getChannelId();
		this.context = context;
		ICacheList changedCacheList = cacheListQueue.getCacheListById(changeChannelId);
		if (changedCacheList != null) {
			if (curCacheList != null && curCacheList.getChannelId() == changedCacheList.getChannelId()) {
				if (cacheListQueue.size() == 1) {
					this.stopCache(context);
				} else {
					this.downloadNextCacheList(context);
				}
			}
			changedCacheList.setPause(false);
			changedCacheList.setCacheDuration(0);

			List<CacheItem> cacheItems = changedCacheList.emptyCacheList();
		
			if (clear) {
				cacheListQueue.remove(context, changeChannelId);
			}
		
			if (deleteFile && cacheItems != null) {
				for (CacheItem peek : cacheItems) {
					if (peek.url != null && !isContains(peek.url)) {
						System.out.println("deleteFile:" + peek.MusicID);
						FileUtil.deleteFile(TTFMUtils
								.generateMusicSavePath(peek.MusicID, peek.url));
						TTFMBaseDB.getDownloadHistoryDB(context).deleteHistoryByKey(
								TTFMUtils.generateUniqueKey(peek.MusicID, peek.url));
					}
				}
			}
		
			CacheSwitch.getInstance(context).setChannelCacheDuration(changeChannelId, 0);
			CacheSwitch.getInstance(context).setChannelCacheSwitchOn(changeChannelId, false);
		
			CacheSwitchDB.save(context, CacheSwitch.getInstance(context));
		
			BroadcastController.notifyCachedNumChanged(context, changeChannelId);
			synchronized (CacheManager.this) {
				for (CacheStateListener listener : stateListeners) {
					listener.onCacheClear(changeChannelId, cacheItems);
				}
			}
		}
	}

	/**
	 * Only a ChannelCacheList is notified; other list kinds and unknown ids are ignored.
	 */
	public void notifyCacheListChanged(int channelId) {
		ICacheList cacheList = cacheListQueue.getCacheListById(channelId);
		if (cacheList != null && cacheList instanceof ChannelCacheList) {
			((ChannelCacheList) cacheList).notifyChange();
		}
	}

	/**
	 * Sets isPaused on the first item with the given music id. Unpausing also clears the list's
	 * pause. If no item matches, nothing restarts and nothing is broadcast.
	 */
	public void toggleCache(Context context, int channelId, long musicId, boolean pause) {
		System.out.println("next:pauseCache。。。" + channelId);
		this.context = context;
		ICacheList changedCacheList = cacheListQueue.getCacheListById(channelId);
		if (changedCacheList != null) {

			if (curCacheList != null) {
				System.out.println("next:pauseCache。。。cur:" + curCacheList.getChannelId());
			}

			List<CacheItem> list = changedCacheList.getCacheList();
			boolean result = false;
			if(list != null){
				for (CacheItem peek : list) {
					if(peek.MusicID == musicId){
						peek.isPaused = pause;
						result = true;
						break;
					}
				}
			}
			
			if(result){
				if(!pause){
					changedCacheList.setPause(false);
				}
				restartCacheList(context, changedCacheList);
				
				BroadcastController.notifyCachedStateChanged(context, channelId);
			}
		}
	}
	
	/**
	 * Uses the same gates as downloadNextCacheList. When they pass, it moves favourites and then
	 * this channel forward and calls downloadNextCacheList, which interrupts the worker and bumps
	 * the version again.
	 */
	private void restartCacheList(Context context, ICacheList changedCacheList) {
		if (changedCacheList != null) {
			String netType = SystemUtil.getNetworkType(context);
			if(netType == "wifi"){
			boolean finished = true;
			
			ChannelEntity curChannel = TTFMServiceHelper.getCurChannel();
			if (curChannel != null) {
				TTFMSongEntity music = TTFMServiceHelper.getCurPlaySong();
				if (music != null) {
					finished = music.isDownloadFinish();
				}
			}

			if (finished) {
				if (cacheThread != null) {
					cacheThread.interrupt();
				}
				cacheVersion++;
				
				System.out.println("Cache::downloadNextCacheList");
				
				cacheListQueue.setToFirst(FavSongChannel.getInstance(context).getChannelId());
				cacheListQueue.setToFirst(changedCacheList.getChannelId());
				
				downloadNextCacheList(context);
			}
			}
		}
	}

	/**
	 * Removes the first item with the given music id from the list. A missing id returns early
	 * without a broadcast. If the list becomes empty, the whole channel is deleted through the
	 * four-argument deleteCache, and only that path honours deleteFile; the removed song's file is
	 * not deleted here.
	 */
	public void deleteCache(Context context, int channelId, long musicId, int curChannelId, boolean deleteFile) {
		System.out.println("next:pauseCache。。。" + channelId);
		this.context = context;
		ICacheList changedCacheList = cacheListQueue.getCacheListById(channelId);
		if (changedCacheList != null) {
			changedCacheList.setPause(false);
			
			if (curCacheList != null) {
				System.out.println("next:pauseCache。。。cur:" + curCacheList.getChannelId());
			}
			
			List<CacheItem> list = changedCacheList.getCacheList();
			int index = -1;
			if(list != null){
				for (int i =0;i<list.size();i++) {
					CacheItem cacheItem = list.get(i);
					if(cacheItem.MusicID == musicId){
						index = i;
						break;
					}
				}
				if(index<0){
					return;
				}
				list.remove(index);
				changedCacheList.updateCacheList(list);
				
				
				//list为空，则删除该缓存电台
				if(list.size()<=0){
					deleteCache(context, channelId, curChannelId, deleteFile);
				}
			}
			
			// If the worker is on this list, it is invalidated and restartCacheList tries to start
			// a new pass with this channel in front.
			if (curCacheList != null && curCacheList.getChannelId() == changedCacheList.getChannelId()) {
				if (cacheThread != null) {
					cacheThread.interrupt();
					cacheVersion++;
				}
				System.out.println("next:pauseCache。。。" + channelId + "...stop");
				restartCacheList(context, changedCacheList);
			}
			
			BroadcastController.notifyCachedStateChanged(context, channelId);
		}
	}

}
