package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.ContributeResult;
import com.elvavik.android.http.HttpContributeListGet;

/**
 * Fetches one page of a channel's contributors. The listener receives null when no data came back
 * or a step threw.
 */
public class ContributeListGetTask extends AsyncTask<Void, Void, ContributeResult> {

	private long channelId;
	private int pageSize;
	private int pageIndex;
	private OnAsyncTaskContributeStateListener listener;

	public ContributeListGetTask(long channelId, int pageSize, int pageIndex, OnAsyncTaskContributeStateListener listener) {
		super();
		this.channelId = channelId;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.listener = listener;
	}

	@Override
	protected ContributeResult doInBackground(Void... arg0) {
		ContributeResult result = null;
		try {
			byte[] data = HttpContributeListGet.getInstance().get(channelId, pageSize, pageIndex);
			if ( data != null ) {
				String json = new String(data,"UTF-8");
				System.out.println(json);
				Gson gson = new Gson();
				result = gson.fromJson(json, ContributeResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(ContributeResult result) {
		if (listener != null) {
			// The channel id is returned with the result so the caller can tell which channel's
			// request completed.
			listener.onResult(channelId, result);
		}
	}	

}
