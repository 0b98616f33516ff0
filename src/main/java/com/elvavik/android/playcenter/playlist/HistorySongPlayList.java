/*
 * Replays songs from the play history in a shuffled order held in memory, with the current song
 * moved to the end. Like the favourites list, updatePlayList rebuilds when the queue runs out or
 * the history database's modification date changes. getNext returns a finished download directly
 * or fetches song info online, and offline mode cycles through the history entries marked as fully
 * downloaded.
 */
package com.elvavik.android.playcenter.playlist;

import android.content.Context;

import com.elvavik.android.data.LastPlayInfo;
import com.elvavik.android.db.SongPlayHistoryDB;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.SongInfoGetResult;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.http.HttpCode;
import com.elvavik.android.playcenter.channel.FavSongChannel;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.SongInfoTask;
import com.elvavik.android.utils.AsyncTaskManager;
import com.elvavik.android.utils.TTFMUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HistorySongPlayList implements IPlayList{
	private Random random;
	
	private TTFMSongEntity[] cacheList;
	/** 已经播放的下一首的位置 */
	private int playPosition;
	private List<TTFMSongEntity> playList;
	private Context appContext;
	private long lastModifyDate;
	/** 获取歌曲信息的task */
	private SongInfoTask songInfoTask;
	private SongPlayHistoryDB playHistoryDB;
	
	/** 已经下载好的歌曲 */
	private List<TTFMSongEntity> downloadedSongs;
	private int downloadedIndex;
	private boolean downloadedDirty;
	
	public HistorySongPlayList(Context appContext) {
		this.appContext = appContext;
		random = new Random(System.currentTimeMillis());
		playHistoryDB = TTFMBaseDB.getPlayHistoryDB(appContext);
		playList = new ArrayList<TTFMSongEntity>();
	}
	
	/**
	 * Null entries are skipped. The rest are shuffled only within each half, so no song crosses
	 * between halves, and with an odd count the last one stays put. The current song is then
	 * appended so it plays last. cacheList is not cleared here.
	 */
	private synchronized void rebuildPlayList(long currMusicId) {
		System.out.println("updatePlayList:..."+currMusicId);
		playList.clear();
		TTFMSongEntity currSong = null;
		TTFMSongEntity[] playedList = playHistoryDB.getPlayHistory();
		
		if (playedList != null) {
			for (TTFMSongEntity ttfmSong : playedList) {
				if(ttfmSong==null){
					continue;
				}
				long musicId = ttfmSong.getMusicID();
				// If the history holds the current id more than once, only its last entry is kept,
				// and all the matches are left out of the shuffle.
				if(musicId == currMusicId){
					currSong = ttfmSong;
					continue;
				}
				playList.add(ttfmSong);

				
			}
		}

		int halfCount = playList.size() / 2;
		//significantly re-order
		for (int i = 0; i < halfCount; i++) {
			int idx = random.nextInt(halfCount);
			int idx2 = random.nextInt(halfCount);
			swapSongs(playList, idx, idx2);
			
			swapSongs(playList, idx+halfCount, idx2+halfCount);
		}
		
		//当前播放的歌曲放到最后
		if(currSong!=null){
			playList.add(currSong);
		}
		
		for (TTFMSongEntity ttfmSong : playList) {
			System.out.println("playList..."+ttfmSong.getMusicID());
		}
	}
	
	private void swapSongs(List<TTFMSongEntity> songList,int idx1 , int idx2){
		if(idx1 == idx2){
			return;
		}
		TTFMSongEntity ttfmSong = songList.get(idx1);
		songList.set(idx1, songList.get(idx2));
		songList.set(idx2, ttfmSong);
	}
	
	@Override
	public synchronized void getNext(final Context context, LastPlayInfo curLastPlay,
			final ChannelEntity channel, boolean offlineMode,
			boolean quicklyPlay, final GetNextStateListener listener) {
		AsyncTaskManager.cancle(songInfoTask);
		final long userId = TTFMUtils.getLoginUserId();
		long currMusicId = curLastPlay == null ? 0 : curLastPlay.musicId;
		updatePlayList(currMusicId);
		// Reached only when the rebuilt list is empty. cacheList then still holds whatever the
		// last online call built, or null before any such call.
		if(playPosition>=playList.size()){//队列用完,返回空
			if(listener != null){
				listener.onFinish(channel, null, cacheList);
			}
		}else if(offlineMode){//离线播放模式，只选择缓存的音乐进行播放，无需像服务器请求
			// Offline mode does not advance playPosition. It returns the next downloaded history
			// song, or null.
			if(listener != null){
				TTFMSongEntity retSong = getDownloadedSong(context, FavSongChannel.getInstance(context).getChannelId(), currMusicId);
				listener.onFinish(channel,retSong, null);
			}
		}else{
			
			// Discarding the downloaded list makes the next offline call rebuild it.
			if (downloadedSongs != null) {
				downloadedSongs.clear();
			}
			downloadedSongs = null;
			
			// playPosition advances before the fetch, so a failed fetch still moves the queue on.
			TTFMSongEntity ttfmSong = playList.get(playPosition);
			//准备预缓存列表
			cacheList = generateCacheList(playList, playPosition);
			//准备获取下首歌曲
			playPosition++;
			if(listener!=null){
				listener.onStart();
			}
			final int songChannelId = ttfmSong.getChannelID();
			final long songMusicId = ttfmSong.getMusicID();
			// A finished copy in the download history is returned with the history entry's channel
			// id. Otherwise song info is fetched online.
			TTFMSongEntity dwonloadSong = TTFMBaseDB.getDownloadHistoryDB(context).findDownloadHistorySmart(songMusicId,ttfmSong.getURL());
			if(dwonloadSong == null || !dwonloadSong.isDownloadFinish()){

				int soundQuality =Setting.getNetWordSoundquality(context);

				songInfoTask = new SongInfoTask(userId, songChannelId, songMusicId, soundQuality,new OnAsyncTaskStateListener() {

					@Override
					public void onResult(Object result, boolean isCanceled) {
						if(isCanceled){
							return;
						}
						if(result == null){
							if(listener!=null){
								listener.onFinish(channel, null, cacheList);
							}
						}else{
							SongInfoGetResult getResult = (SongInfoGetResult) result;
							int code = getResult.getCode();
							if(HttpCode.isOk(code)) {
								TTFMSongEntity retSong = getResult.getMusic();
								if(listener!=null){
									listener.onFinish(channel, retSong, cacheList);
								}
							} else{//没获取到歌曲，当做播放结束
								if(listener!=null){
									listener.onFinish(channel, null, cacheList);
								}
							}
						}
					}
				});
				AsyncTaskManager.run(songInfoTask);
			}else{
				dwonloadSong.setChannelID(ttfmSong.getChannelID());
				if(listener!=null){
					listener.onFinish(channel, dwonloadSong, cacheList);
				}
			}
		}
	}
	
	/**
	 * A rebuild resets the position to 0 and marks the downloaded list stale.
	 */
	public synchronized void updatePlayList(long currMusicId){
		long newModifyDate = playHistoryDB.getLastModifyDate();
		if(playPosition>=playList.size() || lastModifyDate != newModifyDate){
			//重新排序播放列表
			rebuildPlayList(currMusicId);
			playPosition = 0;
			downloadedDirty = true;
			
			if(lastModifyDate != newModifyDate){
				System.out.println("modifyDate:"+newModifyDate);
				 lastModifyDate = newModifyDate ;
			}
		}
	}
	
	public synchronized List<TTFMSongEntity> getPlayList() {
		return playList;
	}
	
	/**
	 * The download flag is checked on the history entries themselves, with no database lookup.
	 * After each rebuild the picks start at index 1; with 2 songs they go 1, 0, 1.
	 */
	private TTFMSongEntity getDownloadedSong(Context context, int curChannelId, long lastMusicId) {

		if (downloadedDirty || downloadedSongs == null){
			downloadedSongs = new ArrayList<TTFMSongEntity>();
			List<TTFMSongEntity> songList = playList;
			if(songList==null){
				return null;
			}
			for (TTFMSongEntity ttfmSong : songList) {
				if(ttfmSong != null && ttfmSong.isDownloadFinish()){
					downloadedSongs.add(ttfmSong);
				}
			}
			downloadedDirty = false;
			downloadedIndex = 0;
		}

			if (downloadedSongs.isEmpty()) {
				return null;
			}

			
			downloadedIndex = (downloadedIndex + 1) % downloadedSongs.size();
			return downloadedSongs.get(downloadedIndex);


	}
	/**
	 * Returns every song, starting after index and wrapping. For example, size 3 and index 2 give
	 * items 0, 1, 2.
	 */
	public static TTFMSongEntity[] generateCacheList(List<TTFMSongEntity> list, int index){
		TTFMSongEntity[] preCacheMusicList = null;
		if (list != null) {
			int listSize = list.size();
			preCacheMusicList = new TTFMSongEntity[listSize];
			for (int i = 0; i < listSize; i++) {
				preCacheMusicList[i] = list.get((index + i + 1) % list.size());
			}
		}
		return preCacheMusicList;
	}

}
