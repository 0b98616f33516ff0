/*
 * Common contract for play lists that choose the next song, online or offline, and report it
 * through a GetNextStateListener, possibly asynchronously.
 */
package com.elvavik.android.playcenter.playlist;

import android.content.Context;

import com.elvavik.android.data.LastPlayInfo;
import com.elvavik.android.entity.ChannelEntity;

public interface IPlayList {

	public void getNext(Context context, LastPlayInfo curLastPlay,
			final ChannelEntity channel, boolean offlineMode, boolean quicklyPlay, final GetNextStateListener listener);
	
}
