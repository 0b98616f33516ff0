/*
 * Fetches one page of a channel's trends in the background. It parses the UTF-8 JSON with Gson
 * into a ChannelTrendResult and passes it with the cancel state to the listener on the main
 * thread. No post-parse check is run, so a null parse reaches the listener as null.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.ChannelTrendResult;
import com.elvavik.android.http.HttpChannelTrendsGet;

public class ChannelTrendsGetTask extends AsyncTask<Void, Void, ChannelTrendResult> {

	private long channelId;
	private int pageSize;
	private int pageIndex;
	private OnAsyncTaskStateListener listener;

	public ChannelTrendsGetTask(long channelId, int pageSize, int pageIndex, OnAsyncTaskStateListener listener) {
		super();
		this.channelId = channelId;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.listener = listener;
	}

	@Override
	protected ChannelTrendResult doInBackground(Void... param) {
		ChannelTrendResult result = null;
		try {
			// The channel id and paging values are sent unchanged. A null response skips parsing
			// and leaves the result null.
			byte[] data = HttpChannelTrendsGet.getInstance().get(channelId, pageSize, pageIndex);
			if (data != null) {
				String json = new String(data, "UTF-8");
				System.out.println(json);
				Gson gson = new Gson();
				result = gson.fromJson(json, ChannelTrendResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ChannelTrendResult result) {
		if (listener != null) {
			// The listener receives the result, possibly null, together with the cancel state.
			listener.onResult(result, isCancelled());
		}
	}

}
