/*
 * Fetches one page of hot channels with an AsyncTask. The UTF-8 JSON response is parsed with Gson
 * into a ChannelGetResult, and checkChannels is run on it. The listener receives the result and
 * the cancel state on the main thread. A null result means no data came back or a step threw.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.ChannelGetResult;
import com.elvavik.android.http.HttpChannelHotListGet;

public class ChannelHotGetTask extends AsyncTask<Void, Void, ChannelGetResult> {

	private int pageSize;
	private int pageIndex;
	private OnAsyncTaskStateListener listener;

	public ChannelHotGetTask(int pageSize, int pageIndex, OnAsyncTaskStateListener listener) {
		super();
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.listener = listener;
	}

	@Override
	protected ChannelGetResult doInBackground(Void... param) {
		ChannelGetResult result = null;
		try {
			byte[] data = HttpChannelHotListGet.getInstance().get(pageSize, pageIndex);
			if (data != null) {
				String json = new String(data, "UTF-8");
				System.out.println(json);
				Gson gson = new Gson();
				result = gson.fromJson(json, ChannelGetResult.class);
				// If Gson returns null, for example on an empty body, this call throws a
				// NullPointerException. The catch below handles it, and the listener gets null.
				result.checkChannels();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ChannelGetResult result) {
		if (listener != null) {
			listener.onResult(result, isCancelled());
		}
	}

}
