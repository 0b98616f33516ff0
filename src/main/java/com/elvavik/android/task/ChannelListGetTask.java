package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.ChannelGetResult;
import com.elvavik.android.http.HttpChannelListGet;

/**
 * Fetches one page of channels for a category, optionally filtered by keyword. The listener gets
 * null when nothing could be fetched or parsed.
 */
public class ChannelListGetTask extends AsyncTask<Void, Void, ChannelGetResult> {

	private int categoryId;
	private int pageIndex;
	private int pageSize;
	private String keyword="";
	private OnAsyncTaskStateListener listener;

	public ChannelListGetTask(int categoryId, int pageIndex, int pageSize, String keyword, OnAsyncTaskStateListener listener) {
		super();
		this.categoryId = categoryId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.keyword = keyword;
		this.listener = listener;
	}

	@Override
	protected ChannelGetResult doInBackground(Void... param) {
		ChannelGetResult result = null;
		try {
			byte[] data = HttpChannelListGet.getInstance().get(categoryId, pageIndex, pageSize, keyword);
			if (data != null) {
				String json = new String(data, "UTF-8");
				System.out.println(json);
				Gson gson = new Gson();
				result = gson.fromJson(json, ChannelGetResult.class);
				// Post-processes the parsed channel list before it is delivered.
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
