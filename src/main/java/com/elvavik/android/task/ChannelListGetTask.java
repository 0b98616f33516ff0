/*
 * Fetches a channel list page filtered by type and order in the background, then runs
 * checkChannels on the parsed result before passing it and the cancel state to the listener on the
 * main thread.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.ChannelGetResult;
import com.elvavik.android.http.HttpChannelListGet;

/**
 * Fetches one page of channels of a channel type, in the given order. The listener gets
 * null when nothing could be fetched or parsed.
 */
public class ChannelListGetTask extends AsyncTask<Void, Void, ChannelGetResult> {

	private int pageSize;
	private int pageIndex;
	private int ciType;
	/**
	 * The empty default is overwritten by the constructor, so a null orderBy passed in reaches the
	 * HTTP call as null.
	 */
	private String orderBy="";
	private OnAsyncTaskStateListener listener;

	public ChannelListGetTask(int pageSize, int pageIndex, int ciType, String orderBy, OnAsyncTaskStateListener listener) {
		super();
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.ciType = ciType;
		this.orderBy = orderBy;
		this.listener = listener;
	}

	@Override
	protected ChannelGetResult doInBackground(Void... param) {
		ChannelGetResult result = null;
		try {
			// All four filter values go to the request unchanged. No range checks are made on the
			// page size, page index or type.
			byte[] data = HttpChannelListGet.getInstance().get(pageSize, pageIndex, ciType, orderBy);
			if (data != null) {
				String json = new String(data, "UTF-8");
				System.out.println(json);
				Gson gson = new Gson();
				result = gson.fromJson(json, ChannelGetResult.class);
				// A null parse, such as from an empty body, throws a NullPointerException here.
				// The catch turns it into a null result.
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
