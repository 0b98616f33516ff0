/*
 * Picks the next song for an ordinary channel, either from the server or, in offline mode, from
 * the channel's cached songs. getNext cancels any earlier request first. Offline, it records plays
 * in the channel's ChannelCacheList and walks an offline list held locally. Online, it drops that
 * list and starts a NextSongTask whose result goes to the listener. The offline list, its channel
 * id, position and cache list version persist between calls, so offline picks continue where the
 * last one stopped.
 */
package com.elvavik.android.playcenter.playlist;

import android.content.Context;

import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.data.LastPlayInfo;
import com.elvavik.android.db.PluginSwitchDB;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.NextSongGetResult;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.http.HttpCode;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.ChannelCacheList;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.task.NextSongTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.AsyncTaskManager;
import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.TTFMUtils;

import java.util.List;

public class ChannelPlayList implements IPlayList {
	public static final String LOG_TAG = ChannelPlayList.class.getSimpleName();
	
	private ChannelEntity curChannel;
	/** 当前频道获取下一首的task */
	private NextSongTask songTask;
	

	private int cacheListId;
	private List<TTFMSongEntity> offlinePlaylist;
	private int playIndex;
	private int cacheListVersion;
	
	
	public ChannelPlayList() {
	}
	
	@Override
	public void getNext(final Context context, LastPlayInfo curLastPlay,
			final ChannelEntity channel, boolean offlineMode,
			boolean quicklyPlay,final GetNextStateListener listener) {
		// Cancelling the previous task keeps a late result from an older call from reaching a
		// listener, because the callback below ignores cancelled results.
		AsyncTaskManager.cancle(songTask);

		long uidOld = TTFMUtils.getOldUserId();
		long uidNew = TTFMUtils.getLoginUserId();
		String plugOrder = PluginSwitchDB.getPluginOrderList();
		// Stays 0 when channel is null, so the last-play lookup and cache checks then use channel
		// id 0.
		int curChannelId = 0;
		if (channel != null) {
			curChannelId = channel.getChannelId();
		}
		LastPlayInfo lastPlayInfo = TTFMBaseDB.getChannelLastPlayDB(context).getLastPlay(curChannelId);
		// The current song is added to the played list first. Then the song after the stored
		// last-played id is taken and recorded as well, and the listener gets a null result
		// object.
		if(offlineMode){//离线播放模式，只选择缓存的音乐进行播放，无需像服务器请求
			
			//保存curPlay信息
			recordLastPlay(curLastPlay);
			
			if(listener!=null){
				//从离线列表里获得下一首		
				long lastMusicId =0;
				if(lastPlayInfo!=null){
					lastMusicId = lastPlayInfo.musicId;
				}
				TTFMSongEntity retSong = getOfflineSong(context, curChannelId, lastMusicId);
				
				//保存last信息
				if(retSong!=null){
					recordLastPlay(TTFMUtils.generateLastPlayInfo(retSong, curChannelId));
				}
				listener.onFinish(channel, retSong, null);
			}
			
		}else{
			// Dropping the offline list makes the next offline call reload it.
			offlinePlaylist = null;
			// Stays 0 unless caching is switched on for this channel.
			long cacheDuration = 0;
			CacheSwitch switcher = CacheSwitch.getInstance(context);
			if(switcher.isChannelCahcheSwitherOn(curChannelId)){
				cacheDuration = switcher.getChannelCacheDuration(curChannelId);
			}

			if(listener!=null){
				listener.onStart();
			}

			int quality =Setting.getNetWordSoundquality(context);
			songTask = new NextSongTask(curChannelId, uidNew, uidOld, cacheDuration, plugOrder,lastPlayInfo, quicklyPlay,
					quality, new OnAsyncTaskStateListener() {
						
						@Override
						public void onResult(Object result, boolean isCanceled) {
							if(!isCanceled){
								if(result ==null){
									Log.i(LOG_TAG,"result==null");
									if(listener!=null){
										listener.onFinish(channel, null, null);
									}
								}else{
									NextSongGetResult getResult = (NextSongGetResult) result;
									TTFMSongEntity nextSong = null;
									int code = getResult.getCode();
									// Only an OK code yields a song and updates the cache state.
									// Otherwise nextSong stays null, but the result is still
									// passed on so the listener can read the code.
									if(HttpCode.isOk(code)) {
										nextSong = getResult.getNext();
										getResult.getNext2();
	
										CacheManager.updateState(context, nextSong, true);
									}
	
									if(listener!=null){
										listener.onFinish(channel, nextSong, getResult);
									}
								}
								
							}
						}

					});
			AsyncTaskManager.run(songTask);
		}
	}
	
	/**
	 * Does nothing for a null entry, or when the channel has no cache list or it is not a
	 * ChannelCacheList.
	 */
	private void recordLastPlay(LastPlayInfo lastPlay){
		if(lastPlay==null){
			return;
		}
		int channelId = lastPlay.channelId;
		ICacheList cacheList = CacheManager.getInstance().getCacheListById(channelId);
		if(cacheList==null || !(cacheList instanceof ChannelCacheList)){
			return;
		}
		ICacheList channelCache = cacheList;
		((ChannelCacheList)channelCache).addToPlayedList(lastPlay);
	}
	
	private TTFMSongEntity getOfflineSong(Context context, int curChannelId, long lastMusicId) {
		TTFMSongEntity retSong = null;
		ICacheList cacheList = CacheManager.getInstance().getCacheListById(curChannelId);
		if (cacheList == null) {
			return retSong;
		}

		// The stored version is overwritten on each call, so a changed version triggers exactly
		// one rebuild.
		boolean needRebuild = false;
		if (cacheList instanceof ChannelCacheList) {
			int newVer = ((ChannelCacheList) cacheList).getCacheListVer();
			if (newVer != cacheListVersion) {
				needRebuild = true;
			}
			cacheListVersion = newVer;
		}

		// 频道或缓存列表变化时重新获取离线列表
		if (offlinePlaylist == null || cacheListId != curChannelId || needRebuild) {
			// A position of -1 makes the first pick after a reload index 0.
			cacheListId = curChannelId;
			offlinePlaylist = cacheList.getOfflinePlaylist(context);
			playIndex = -1;
		}

		if (offlinePlaylist == null) {
			return retSong;
		}

		// After a version change, the position moves to the last played song so the next pick
		// follows it. If that song is missing, the position stays -1 and play restarts at index 0.
		if (needRebuild && offlinePlaylist != null) {
			// 重新定位播放位置
			for (int i = 0; i < offlinePlaylist.size(); i++) {
				TTFMSongEntity song = offlinePlaylist.get(i);
				if (song == null) {
					continue;
				}
				if (song.getMusicID() == lastMusicId) {
					playIndex = i;
					break;
				}
			}
		}

		int len = offlinePlaylist.size();
		if (len <= 0) {
			return retSong;
		}

		// Wraps around: with 3 songs and playIndex 2, the next index is (2 + 1) % 3 = 0.
		playIndex = (playIndex + 1) % len;
		retSong = offlinePlaylist.get(playIndex);
		return retSong;

	}

	public ChannelEntity getCurChannel() {
		return curChannel;
	}

	public void setCurChannel(ChannelEntity curChannel) {
		this.curChannel = curChannel;
	}

}
