package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.ChannelTopicReplyListGetResult;
import com.elvavik.android.http.HttpChannelTopicReplyListGet;

/**
 * Fetches a page of replies for a topic, paged by index, size and cursor. A null result means no
 * data, or a fetch or parse failure.
 */
public class ChannelTopicReplyListGetTask extends AsyncTask<Void, Void, ChannelTopicReplyListGetResult> {

	private long topicId;
	private long replyId;
	private int pageIndex;
	private int pageSize;
	private String cursor;
	private OnAsyncTaskReplyStateListener listener;

	public ChannelTopicReplyListGetTask(long topicId, long replyId, int pageIndex, int pageSize,
			OnAsyncTaskReplyStateListener listener) {
		this(topicId, replyId, pageIndex, pageSize, null, listener);
	}

	public ChannelTopicReplyListGetTask(long topicId, long replyId, int pageIndex, int pageSize, String cursor,
			OnAsyncTaskReplyStateListener listener) {
		super();
		this.topicId = topicId;
		this.replyId = replyId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.cursor = cursor;
		this.listener = listener;
	}

	@Override
	protected ChannelTopicReplyListGetResult doInBackground(Void... param) {
		ChannelTopicReplyListGetResult result = null;
		try {
			byte[] data = HttpChannelTopicReplyListGet.getInstance().get(topicId, replyId, pageIndex, pageSize, cursor);
			if (data != null) {
				String json = new String(data, "UTF-8");
				System.out.println(json);
				Gson gson = new Gson();
				result = gson.fromJson(json, ChannelTopicReplyListGetResult.class);
				// Post-processes the parsed replies before delivery.
				result.checkReplys();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(ChannelTopicReplyListGetResult result) {
		if (listener != null) {
			// The request's topic and reply ids are returned with the result so the caller can
			// match it to its request. No cancel state is passed.
			listener.onResult(topicId, replyId, result);
		}
	}

}
