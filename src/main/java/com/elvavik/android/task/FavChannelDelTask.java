/*
 * Removes a channel from a user's favourites off the main thread and delivers the parsed
 * FavChannelDelResult to the listener with the cancellation flag. The result is null when the
 * reply is null or any step throws.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.FavChannelDelResult;
import com.elvavik.android.http.HttpFavChannel;

/**
 * 删除喜欢电台的异步任务
 * 
 */
public class FavChannelDelTask extends AsyncTask<Void, Void, FavChannelDelResult> {
	private int channelId;
	private long userId;
	private OnAsyncTaskStateListener listener;
	
	public FavChannelDelTask(int channelId, long userId, OnAsyncTaskStateListener listener) {
		this.channelId = channelId;
		this.userId = userId;
		this.listener = listener;
	}

	@Override
	protected FavChannelDelResult doInBackground(Void... params) {
		FavChannelDelResult favChannelDelResult = null;
		try {
			String jsonStr = HttpFavChannel.getInstance().delete(channelId, userId);
			if(jsonStr != null) {
				// Unlike the add task, the reply is parsed without being printed or logged.
				favChannelDelResult = new Gson().fromJson(jsonStr, FavChannelDelResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return favChannelDelResult;
	}
	
	@Override
	protected void onPostExecute(FavChannelDelResult result) {
		if(listener != null) {
			listener.onResult(result, isCancelled());
		}
	}
}
