/*
 * Posts a new topic to a channel in the background. The UTF-8 JSON response is parsed into a
 * ChannelTopicPostResult and given, with the cancel state, to the listener on the main thread. A
 * null result means nothing came back or a step threw.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.data.ChannelTopicPost;
import com.elvavik.android.entity.ChannelTopicPostResult;
import com.elvavik.android.http.HttpTopicPost;

public class ChannelTopicPostTask extends AsyncTask<Void, Void, ChannelTopicPostResult> {

	private ChannelTopicPost topicData;
	private OnAsyncTaskStateListener listener;

	public ChannelTopicPostTask(ChannelTopicPost topicData, OnAsyncTaskStateListener listener) {
		super();
		this.topicData = topicData;
		this.listener = listener;
	}

	@Override
	protected ChannelTopicPostResult doInBackground(Void... arg0) {
		ChannelTopicPostResult result = null;
		try {
			byte[] data = HttpTopicPost.getInstance().post(topicData);
			if (data != null) {
				String json = new String(data, "UTF-8");
				// The raw response is printed with a "post:" prefix, unlike the sibling tasks,
				// which print the JSON bare.
				System.out.println("post:" + json);
				Gson gson = new Gson();
				result = gson.fromJson(json, ChannelTopicPostResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ChannelTopicPostResult result) {
		if (listener != null) {
			// The listener is called even for a null result and must treat it as a failed post.
			listener.onResult(result, isCancelled());
		}
	}

}
