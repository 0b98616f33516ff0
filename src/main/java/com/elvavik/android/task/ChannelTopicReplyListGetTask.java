package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.ChannelTopicReplyListGetResult;
import com.elvavik.android.http.HttpChannelTopicReplyListGet;

/**
 * Fetches a page of replies for a topic, by page size and index, sorted by orderBy when given. A
 * null result means no data, or a fetch or parse failure.
 */
public class ChannelTopicReplyListGetTask extends AsyncTask<Void, Void, ChannelTopicReplyListGetResult> {

	private long channelId;
	private long topicId;
	private int pageSize;
	private int pageIndex;
	private String orderBy;
	private OnAsyncTaskReplyStateListener listener;

	public ChannelTopicReplyListGetTask(long channelId, long topicId, int pageSize, int pageIndex,
			OnAsyncTaskReplyStateListener listener) {
		this(channelId, topicId, pageSize, pageIndex, null, listener);
	}

	public ChannelTopicReplyListGetTask(long channelId, long topicId, int pageSize, int pageIndex, String orderBy,
			OnAsyncTaskReplyStateListener listener) {
		super();
		this.channelId = channelId;
		this.topicId = topicId;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.orderBy = orderBy;
		this.listener = listener;
	}

	@Override
	protected ChannelTopicReplyListGetResult doInBackground(Void... param) {
		ChannelTopicReplyListGetResult result = null;
		try {
			byte[] data = HttpChannelTopicReplyListGet.getInstance().get(channelId, topicId, pageSize, pageIndex, orderBy);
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
			// The request's channel and topic ids are returned with the result so the caller can
			// match it to its request. No cancel state is passed.
			listener.onResult(channelId, topicId, result);
		}
	}

}
