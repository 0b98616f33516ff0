/*
 * Posts a reply to a channel topic in the background. The UTF-8 JSON response is parsed into a
 * ChannelTopicPostResult, which reaches the listener with the cancel state on the main thread. A
 * null result means the post returned nothing or a step threw.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.data.ChannelReplyPost;
import com.elvavik.android.entity.ChannelTopicPostResult;
import com.elvavik.android.http.HttpReplyPost;

public class ChannelReplyPostTask extends AsyncTask<Void, Void, ChannelTopicPostResult> {

	private ChannelReplyPost replyData;
	private OnAsyncTaskStateListener listener;

	public ChannelReplyPostTask(ChannelReplyPost replyData, OnAsyncTaskStateListener listener) {
		super();
		this.replyData = replyData;
		this.listener = listener;
	}

	@Override
	protected ChannelTopicPostResult doInBackground(Void... arg0) {
		ChannelTopicPostResult result = null;
		try {
			// The reply object is handed to HttpReplyPost as is. The response is parsed with the
			// same result type that topic posts use.
			byte[] data = HttpReplyPost.getInstance().post(replyData);
			if (data != null) {
				String json = new String(data, "UTF-8");
				System.out.println(json);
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
			// A null result is passed on too, so the listener must handle a failed post.
			listener.onResult(result, isCancelled());
		}
	}

}
