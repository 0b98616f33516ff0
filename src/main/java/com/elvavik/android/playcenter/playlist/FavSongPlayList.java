/*
 * Plays the user's favourite songs in a shuffled order held in memory. updatePlayList rebuilds
 * that order from the favourites database when the queue is used up or the database's modification
 * date changes. getNext then takes the song at playPosition and returns a finished download
 * directly, or fetches song info with a SongInfoTask. Offline mode instead cycles through the
 * downloaded favourites, a list rebuilt after each reorder and dropped after each online call.
 */
package com.elvavik.android.playcenter.playlist;

import android.content.Context;

import com.elvavik.android.data.LastPlayInfo;
import com.elvavik.android.db.FavSongDB;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.FavSongEntity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class FavSongPlayList implements IPlayList{
	private Random random;
	
	/**
	 * Songs that follow the current one, built by generateCacheList and passed to the listener as
	 * its result.
	 */
	private FavSongEntity[] cacheList;
	/** 已经播放的下一首的位置 */
	private int playPosition;
	private List<FavSongEntity> playList;
	private Context appContext;
	private long lastModifyDate;
	/** 获取歌曲信息的task */
	private SongInfoTask songInfoTask;
	private FavSongDB favSongDB;
	
	/** 已经下载好的歌曲 */
	private List<TTFMSongEntity> downloadedSongs;
	private int downloadedIndex;
	private boolean downloadedDirty;
	
	public FavSongPlayList(Context appContext) {
		this.appContext = appContext;
		random = new Random(System.currentTimeMillis());
		favSongDB = TTFMBaseDB.getFavSongDB(appContext);
		playList = new ArrayList<FavSongEntity>();
	}
	
	/**
	 * Favourites found in play history are inserted first, then the rest; each insert goes at
	 * index 0, which reverses the source order. A null or empty favourites list leaves playList
	 * empty and cacheList null. The shuffle swaps only within the first half and within the second
	 * half. For example, with 5 songs halfCount is 2: indexes 0-1 and 2-3 are mixed, and index 4
	 * never moves.
	 */
	private synchronized void rebuildPlayList(long currMusicId) {
		System.out.println("updatePlayList:..."+currMusicId);
		long userId = TTFMUtils.getLoginUserId();
		List<FavSongEntity> songList = favSongDB.getFavSongList(userId);
		playList.clear();
		cacheList = null;
		if (songList == null || songList.size() == 0) {
			return;
		}
		TTFMSongEntity[] playedList = TTFMBaseDB.getPlayHistoryDB(appContext).getPlayHistory();
		
		//songs found in the play history are ordered first
		if (playedList != null) {
			System.out.println("songList:"+songList.size());
			for (TTFMSongEntity ttfmSong : playedList) {
				Iterator<FavSongEntity> itor = songList.iterator();
				while(itor.hasNext()){
					FavSongEntity favSong = itor.next();
					if(favSong.getMusicID() == ttfmSong.getMusicID()){
						//前面的都是最近加入的。
						playList.add(0, favSong);
						// Removing the match places each favourite at most once, even when history
						// lists it repeatedly.
						itor.remove();
					}
				}
			}
		}
		System.out.println("songList:"+songList.size());
		//add left songs
		for (FavSongEntity favSong : songList) {
			//前面的都是最近加入的。
			playList.add(0, favSong);
		}

		int halfCount = playList.size() / 2;
		//significantly re-order
		for (int i = 0; i < halfCount; i++) {
			int idx = random.nextInt(halfCount);
			int idx2 = random.nextInt(halfCount);
			swapSongs(playList, idx, idx2);
			
			swapSongs(playList, idx+halfCount, idx2+halfCount);
		}
		for (FavSongEntity favSong : playList) {
			System.out.println("playList..."+favSong.getMusicID());
		}
	}
	
	private void swapSongs(List<FavSongEntity> songList,int idx1 , int idx2){
		if(idx1 == idx2){
			return;
		}
		FavSongEntity favSong = songList.get(idx1);
		songList.set(idx1, songList.get(idx2));
		songList.set(idx2, favSong);
	}
	
	@Override
	public synchronized void getNext(final Context context, LastPlayInfo curLastPlay,
			final ChannelEntity channel, boolean offlineMode,
			boolean quicklyPlay, final GetNextStateListener listener) {
		AsyncTaskManager.cancle(songInfoTask);
		final long userId = TTFMUtils.getLoginUserId();
		long currMusicId = curLastPlay == null ? 0 : curLastPlay.musicId;
		updatePlayList(currMusicId);
		// After updatePlayList, this branch is reached only when the rebuilt list is empty, and in
		// that case the rebuild has set cacheList to null.
		if(playPosition>=playList.size()){//队列用完,返回空
			if(listener != null){
				listener.onFinish(channel, null, cacheList);
			}
		}else if(offlineMode){//离线播放模式，只选择缓存的音乐进行播放，无需像服务器请求
			// Offline mode does not advance playPosition. It returns the next downloaded favourite
			// in turn, or null if none is downloaded.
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
			
			// playPosition advances before the fetch, so a failed or cancelled fetch still moves
			// the queue on.
			FavSongEntity favSong = playList.get(playPosition);
			//准备预缓存列表
			cacheList = generateCacheList(playList, playPosition);
			//准备获取下首歌曲
			playPosition++;
			if(listener!=null){
				listener.onStart();
			}
			final int songChannelId = favSong.getChannelID();
			final long songMusicId = favSong.getMusicID();
			// A finished download found by id or URL is returned at once, carrying the favourite's
			// channel id. Otherwise song info is fetched, and a null song is reported when there
			// is no result or the code is not OK.
			TTFMSongEntity ttfmSong = TTFMBaseDB.getDownloadHistoryDB(context).findDownloadHistorySmart(songMusicId,favSong.getUrl());
			if(ttfmSong == null || !ttfmSong.isDownloadFinish()){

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
				ttfmSong.setChannelID(favSong.getChannelID());
				if(listener!=null){
					listener.onFinish(channel, ttfmSong, cacheList);
				}
			}
		}
	}
	
	/**
	 * A rebuild resets the position to 0 and marks the downloaded list stale.
	 */
	public synchronized void updatePlayList(long currMusicId){
		long newModifyDate = favSongDB.getLastModifyDate();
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
	
	public synchronized List<FavSongEntity> getPlayList() {
		return playList;
	}
	
	/**
	 * Rebuilt when stale, in playList order, from favourites whose download history entry is
	 * finished. downloadedIndex is reset to 0 and advanced before each read, so with 3 songs the
	 * picks go 1, 2, 0, 1.
	 */
	private TTFMSongEntity getDownloadedSong(Context context, int curChannelId, long lastMusicId) {

		if (downloadedDirty || downloadedSongs == null){
			downloadedSongs = new ArrayList<TTFMSongEntity>();
			List<FavSongEntity> songList = playList;
			if(songList==null){
				return null;
			}
			for (FavSongEntity favSong : songList) {
				if(favSong==null){
					continue;
				}
				TTFMSongEntity ttfmSong = TTFMBaseDB.getDownloadHistoryDB(context).findDownloadHistorySmart(favSong.getMusicID(),favSong.getUrl());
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
	 * Returns every song, starting just after index and wrapping, so the last entry is the song at
	 * index itself. For example, size 4 and index 1 give items 2, 3, 0, 1. A null list gives null.
	 */
	public static FavSongEntity[] generateCacheList(List<FavSongEntity> list, int index){
		FavSongEntity[] preCacheMusicList = null;
		if (list != null) {
			int listSize = list.size();
			preCacheMusicList = new FavSongEntity[listSize];
			for (int i = 0; i < listSize; i++) {
				preCacheMusicList[i] = list.get((index + i + 1) % list.size());
			}
		}
		return preCacheMusicList;
	}

}
