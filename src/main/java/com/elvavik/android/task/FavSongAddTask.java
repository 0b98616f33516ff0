/*
 * Adds a song, tied to a channel, to a user's favourite songs as a SimpleTask. The JSON reply is
 * parsed into FavSongAddResult and passed to the listener with the cancellation flag. A null reply
 * or any exception yields a null result.
 */
package com.elvavik.android.task;

import com.google.gson.Gson;
import com.litesuits.android.async.SimpleTask;
import com.elvavik.android.entity.FavSongAddResult;
import com.elvavik.android.http.HttpFavSong;

/**
 * 添加喜欢歌曲的异步任务
 * 
 */
public class FavSongAddTask extends SimpleTask<FavSongAddResult> {
	private long songId;
	private int channelId;
	private long userId;
	private OnAsyncTaskStateListener listener;
	
	public FavSongAddTask(long songId, int channelId, long userId, OnAsyncTaskStateListener listener) {
		this.songId = songId;
		this.channelId = channelId;
		this.userId = userId;
		this.listener = listener;
	}

	@Override
	protected FavSongAddResult doInBackground() {
		FavSongAddResult favSongAddResult = null;
		try {
			// The fourth argument is always an empty string here.
			String jsonStr = HttpFavSong.getInstance().add(songId, channelId, userId, "");
			if(jsonStr != null) {
				System.out.println(jsonStr);
				favSongAddResult = new Gson().fromJson(jsonStr, FavSongAddResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return favSongAddResult;
	}
	
	@Override
	protected void onPostExecute(FavSongAddResult result) {
		if(listener != null) {
			listener.onResult(result, isCancelled());
		}
	}
}
