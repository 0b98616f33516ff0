/*
 * Loads one page of a user's follow list off the UI thread: doInBackground fetches the raw bytes
 * through HttpUserFansGet, decodes them as UTF-8 JSON into a UserFansResult with Gson, and
 * onPostExecute passes that result to the listener on the UI thread.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.UserFansResult;
import com.elvavik.android.http.HttpUserFansGet;

public class UserFansGetTask extends AsyncTask<Void, Void, UserFansResult> {
	/**
	 * Exactly one of the two ids is set: followingUid lists whom that user follows, fansUid lists
	 * that user's fans.
	 */
	private long followingUid;
	private long fansUid;
	private int pageSize;
	private int page;
	private OnAsyncTaskStateListener listener;

	public UserFansGetTask(long followingUid, long fansUid, int pageSize, int page, OnAsyncTaskStateListener listener) {
		this.followingUid = followingUid;
		this.fansUid = fansUid;
		this.pageSize = pageSize;
		this.page = page;
		this.listener = listener;
	}

	@Override
	protected UserFansResult doInBackground(Void... params) {
		try {
			byte[] jsonBuf = HttpUserFansGet.getInstance().get(this.followingUid, this.fansUid, this.pageSize, this.page);
			if (null != jsonBuf) {
				String json = new String(jsonBuf, "UTF-8");
				System.out.println(json);
				Gson gson = new Gson();
				return gson.fromJson(json, UserFansResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the response body is null or any step threw, so the listener then receives
		// a null result.
		return null;
	}

	@Override
	protected void onPostExecute(UserFansResult result) {
		// The listener is optional.
		if(listener != null){
			listener.onResult(result,isCancelled());
		}
	}

}
