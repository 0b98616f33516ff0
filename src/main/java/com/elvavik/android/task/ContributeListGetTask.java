package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.ContributeResult;
import com.elvavik.android.http.HttpContributeListGet;

/**
 * Fetches one page of a user's contributions. The listener receives null when no data came back or
 * a step threw.
 */
public class ContributeListGetTask extends AsyncTask<Void, Void, ContributeResult> {

	private long userId;
	private int pageIndex;
	private int pageSize;
	private OnAsyncTaskContributeStateListener listener;

	public ContributeListGetTask(long userId, int pageIndex, int pageSize, OnAsyncTaskContributeStateListener listener) {
		super();
		this.userId = userId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.listener = listener;
	}

	@Override
	protected ContributeResult doInBackground(Void... arg0) {
		ContributeResult result = null;
		try {
			byte[] data = HttpContributeListGet.getInstance().get(userId, pageIndex, pageSize);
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
			// The user id is returned with the result so the caller can tell which user's request
			// completed.
			listener.onResult(userId, result);
		}
	}	

}
