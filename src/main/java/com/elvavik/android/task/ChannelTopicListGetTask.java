/*
 * Fetches one page of a channel's topics in a given sort in the background. It parses the UTF-8
 * JSON with Gson and runs checkTopics on the result before delivering it and the cancel state to
 * the listener on the main thread.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.ChannelTopicListGetResult;
import com.elvavik.android.http.HttpChannelTopicListGet;

public class ChannelTopicListGetTask extends AsyncTask<Void, Void, ChannelTopicListGetResult> {

	private int channelId;
	private int sortType;
	private int pageSize;
	private int pageIndex;
	private OnAsyncTaskStateListener listener;

	public ChannelTopicListGetTask(int channelId, int sortType, int pageSize, int pageIndex, OnAsyncTaskStateListener listener) {
		super();
		this.channelId = channelId;
		this.sortType = sortType;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.listener = listener;
	}

	@Override
	protected ChannelTopicListGetResult doInBackground(Void... param) {
		ChannelTopicListGetResult result = null;
		try {
			// The sort type and paging values go to the request unchanged.
			byte[] data = HttpChannelTopicListGet.getInstance().get(channelId, sortType, pageSize, pageIndex);
			if (data != null) {
				String json = new String(data, "UTF-8");
				System.out.println(json);
				Gson gson = new Gson();
				result = gson.fromJson(json, ChannelTopicListGetResult.class);
				// If parsing yields null, this call throws. The catch below leaves the result
				// null, so the listener gets null rather than an unchecked result.
				result.checkTopics();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ChannelTopicListGetResult result) {
		if (listener != null) {
			listener.onResult(result, isCancelled());
		}
	}

}
