/*
 * Adds a channel to a user's favourites on a background thread and parses the JSON reply with Gson
 * into FavChannelAddResult. The result goes to the listener on the main thread with the
 * cancellation flag. A null reply, a failed request or unparsable JSON all end as a null result.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.FavChannelAddResult;
import com.elvavik.android.http.HttpFavChannel;
import com.elvavik.android.utils.Log;

/**
 * 添加喜欢电台的异步任务
 * 
 */
public class FavChannelAddTask extends AsyncTask<Void, Void, FavChannelAddResult> {
	private int channelId;
	private long userId;
	private OnAsyncTaskStateListener listener;
	
	public FavChannelAddTask(int channelId, long userId, OnAsyncTaskStateListener listener) {
		this.channelId = channelId;
		this.userId = userId;
		this.listener = listener;
	}

	@Override
	protected FavChannelAddResult doInBackground(Void... params) {
		FavChannelAddResult favChannelAddResult = null;
		try {
			String jsonStr = HttpFavChannel.getInstance().add(channelId, userId);
			if(jsonStr != null) {
				System.out.println(jsonStr);
				// The raw reply is printed to standard output and also logged under the "ttfm"
				// tag.
				Log.d("ttfm", jsonStr);
				favChannelAddResult = new Gson().fromJson(jsonStr, FavChannelAddResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return favChannelAddResult;
	}
	
	@Override
	protected void onPostExecute(FavChannelAddResult result) {
		if(listener != null) {
			listener.onResult(result, isCancelled());
		}
	}
}
