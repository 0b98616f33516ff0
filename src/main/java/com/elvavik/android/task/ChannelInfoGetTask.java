/*
 * Fetches information for one channel by id using a litesuits SimpleTask instead of an AsyncTask.
 * It follows the same flow as the other tasks: the UTF-8 JSON response is parsed with Gson into a
 * ChannelInfoGetResult, which is passed with the cancel state to the listener. Missing data or any
 * exception gives null.
 */
package com.elvavik.android.task;

import com.google.gson.Gson;
import com.litesuits.android.async.SimpleTask;
import com.elvavik.android.entity.ChannelInfoGetResult;
import com.elvavik.android.http.HttpChannelInfoGet;

public class ChannelInfoGetTask extends SimpleTask<ChannelInfoGetResult>{

	private int channelId;
	private OnAsyncTaskStateListener listener;
	
	public ChannelInfoGetTask(int channelId, OnAsyncTaskStateListener listener) {
		super();
		this.channelId = channelId;
		this.listener = listener;
	}

	@Override
	protected ChannelInfoGetResult doInBackground() {
		ChannelInfoGetResult result = null;
		try {
			// The channel id is an int here, unlike the long ids used by several sibling tasks.
			byte[] data = HttpChannelInfoGet.getInstance().get(channelId);
			if ( data != null ) {
				String json = new String(data,"UTF-8");
				System.out.println(json);
				Gson gson = new Gson();
				result = gson.fromJson(json, ChannelInfoGetResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ChannelInfoGetResult result) {
		if (listener != null) {
			// The listener is told even when the result is null.
			listener.onResult(result, isCancelled());
		}
	}
	
	
}
