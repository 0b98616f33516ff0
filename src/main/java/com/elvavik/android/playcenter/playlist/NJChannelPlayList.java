package com.elvavik.android.playcenter.playlist;

import android.content.Context;

import com.elvavik.android.data.LastPlayInfo;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.playcenter.cachelist.NJChannelCacheList;
import com.elvavik.android.utils.TTFMUtils;

import java.util.List;

/**
 * Plays the downloaded items of a talk or book channel (NJChannelCacheList) in list order, going on
 * after the channel's last played item and starting over after the last one. Nothing is asked
 * from the server, so onStart is never called.
 */
public class NJChannelPlayList implements IPlayList {

	public NJChannelPlayList() {
	}

	@Override
	public void getNext(Context context, LastPlayInfo curLastPlay,
			final ChannelEntity channel, boolean offlineMode,
			boolean quicklyPlay, final GetNextStateListener listener) {
		recordLastPlay(curLastPlay);

		int curChannelId = 0;
		if (channel != null) {
			curChannelId = channel.getChannelId();
		}
		TTFMSongEntity retSong = null;
		ICacheList cacheList = CacheManager.getInstance().getCacheListById(curChannelId);
		if (cacheList instanceof NJChannelCacheList) {
			LastPlayInfo lastPlayInfo = TTFMBaseDB.getChannelLastPlayDB(context).getLastPlay(curChannelId);
			retSong = getNextSong(cacheList.getOfflinePlaylist(context), lastPlayInfo);
			if (retSong != null) {
				recordLastPlay(TTFMUtils.generateLastPlayInfo(retSong, curChannelId));
			}
		}
		if (listener != null) {
			listener.onFinish(channel, retSong, null);
		}
	}

	/**
	 * The item after the last played one; the first item when there is no last play or it is no
	 * longer in the list.
	 */
	private TTFMSongEntity getNextSong(List<TTFMSongEntity> playlist, LastPlayInfo lastPlayInfo) {
		int len = playlist.size();
		if (len <= 0) {
			return null;
		}
		int playIndex = -1;
		if (lastPlayInfo != null) {
			for (int i = 0; i < len; i++) {
				TTFMSongEntity song = playlist.get(i);
				if (song != null && song.getMusicID() == lastPlayInfo.musicId) {
					playIndex = i;
					break;
				}
			}
		}
		return playlist.get((playIndex + 1) % len);
	}

	/**
	 * Records the entry only when that channel's cache list is an NJChannelCacheList.
	 */
	private void recordLastPlay(LastPlayInfo lastPlay) {
		if (lastPlay == null) {
			return;
		}
		ICacheList cacheList = CacheManager.getInstance().getCacheListById(lastPlay.channelId);
		if (cacheList instanceof NJChannelCacheList) {
			((NJChannelCacheList) cacheList).addToPlayedList(lastPlay);
		}
	}
}
