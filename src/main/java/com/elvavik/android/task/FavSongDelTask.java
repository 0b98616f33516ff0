/*
 * Removes a song from a user's favourites as a SimpleTask and delivers the parsed FavSongDelResult
 * to the listener with the cancellation flag. The result is null when the reply is null or any
 * step throws.
 */
package com.elvavik.android.task;

import com.google.gson.Gson;
import com.litesuits.android.async.SimpleTask;
import com.elvavik.android.entity.FavSongDelResult;
import com.elvavik.android.http.HttpFavSong;

/**
 * 删除喜欢歌曲的异步任务
 * 
 */
public class FavSongDelTask extends SimpleTask<FavSongDelResult> {
	private long userId;
	private long songId;
	private OnAsyncTaskStateListener listener;
	
	/**
	 * Arguments come song id first, the reverse of the field order, so callers must pass songId
	 * before userId.
	 */
	public FavSongDelTask(long songId, long userId, OnAsyncTaskStateListener listener) {
		this.songId = songId;
		this.userId = userId;
		this.listener = listener;
	}

	@Override
	protected FavSongDelResult doInBackground() {
		FavSongDelResult favSongDelResult = null;
		try {
			String jsonStr = HttpFavSong.getInstance().delete(songId, userId);
			if(jsonStr != null) {
				favSongDelResult = new Gson().fromJson(jsonStr, FavSongDelResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return favSongDelResult;
	}
	
	@Override
	protected void onPostExecute(FavSongDelResult result) {
		if(listener != null) {
			listener.onResult(result, isCancelled());
		}
	}
}
