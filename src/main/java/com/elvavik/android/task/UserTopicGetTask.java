/*
 * Requests one page of a user's topics of a given type off the UI thread, decodes the response
 * bytes as UTF-8 JSON into a UserTopicResult with Gson, and hands that to the listener. A missing
 * body or any exception gives null.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.UserTopicResult;
import com.elvavik.android.http.HttpUserTopicGet;

public class UserTopicGetTask extends AsyncTask<Void, Void, UserTopicResult> {
	private long userId;
	private String topicType = "topic";
	private int pageSize;
	private int page;
	private OnAsyncTaskStateListener listener;
	
	public UserTopicGetTask(long userId, String topicType, int pageSize, int page, OnAsyncTaskStateListener listener) {
		this.userId = userId;
		this.topicType = topicType;
		this.pageSize = pageSize;
		this.page = page;
		this.listener = listener;
	}

	@Override
	protected UserTopicResult doInBackground(Void... params) {
		try {
			byte[] jsonBuf = HttpUserTopicGet.getInstance().get(this.userId,this.topicType,this.pageSize,this.page);
			// A null response skips parsing and falls through to return null.
			if (null != jsonBuf) {
				String json = new String(jsonBuf, "UTF-8");
				System.out.println(json);
				Gson gson = new Gson();
				return gson.fromJson(json, UserTopicResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(UserTopicResult result) {
		if(listener != null){
			// Runs on the UI thread with the parsed result, or null when the request or parsing
			// failed.
			listener.onResult(result,isCancelled());
		}
	}
	
}
