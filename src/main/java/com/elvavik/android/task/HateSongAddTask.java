/*
 * Marks a song as disliked for a user within a channel as a SimpleTask. The reply is parsed into
 * HateSongAddResult and passed to the listener with the cancellation flag. A null reply or any
 * exception yields null.
 */
package com.elvavik.android.task;

import com.google.gson.Gson;
import com.litesuits.android.async.SimpleTask;
import com.elvavik.android.entity.HateSongAddResult;
import com.elvavik.android.http.HttpHateSong;

/**
 * 添加不喜欢歌曲的异步任务
 * 
 */
public class HateSongAddTask extends SimpleTask<HateSongAddResult> {
	private long musicId;
	private int channelId;
	private long userId;
	private OnAsyncTaskStateListener listener;
	
	public HateSongAddTask(long musicId, int channelId, long userId, OnAsyncTaskStateListener listener) {
		this.musicId = musicId;
		this.channelId = channelId;
		this.userId = userId;
		this.listener = listener;
	}
	
	
	@Override
	protected HateSongAddResult doInBackground() {
		HateSongAddResult hateSongAddResult = null;
		try {
			// The fourth argument is always an empty string here.
			String jsonStr = HttpHateSong.getInstance().add(musicId, channelId, userId, "");
			if(jsonStr != null) {
				System.out.println(jsonStr);
				hateSongAddResult = new Gson().fromJson(jsonStr, HateSongAddResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hateSongAddResult;
	}
	
	@Override
	protected void onPostExecute(HateSongAddResult result) {
		if(listener != null) {
			listener.onResult(result, isCancelled());
		}
	}


	/**
	 * Exposes the song id this task was built with, so code holding the task can match its result
	 * to a song.
	 */
	public long getMusicId() {
		return musicId;
	}
	
}
