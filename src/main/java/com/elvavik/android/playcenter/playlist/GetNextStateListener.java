/*
 * Callback for a next-song request: onStart fires before a network fetch, and onFinish delivers
 * the song (or null) plus an extra result object.
 */
package com.elvavik.android.playcenter.playlist;

import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.TTFMSongEntity;

public interface GetNextStateListener {
	public void onStart();
	
	public void onFinish(ChannelEntity channel,TTFMSongEntity retSong,Object result);
}
