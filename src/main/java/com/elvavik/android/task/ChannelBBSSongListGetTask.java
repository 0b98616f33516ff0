/*
 * Fetches one page of a channel's BBS songs in the background with an AsyncTask. The response
 * bytes are decoded as UTF-8 JSON and parsed with Gson into a ChannelBBSSongResult. On the main
 * thread the listener then receives the result with the task's cancel state. A null response,
 * empty JSON or any exception yields a null result.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.ChannelBBSSongResult;
import com.elvavik.android.http.HttpChannelBBSSongListGet;

public class ChannelBBSSongListGetTask extends AsyncTask<Void, Void, ChannelBBSSongResult> {

	private long channelId;
	private int pageSize;
	private int pageIndex;
	private OnAsyncTaskStateListener listener;
	
	public ChannelBBSSongListGetTask(long channelId, int pageSize, int pageIndex, OnAsyncTaskStateListener listener) {
		super();
		this.channelId = channelId;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.listener = listener;
	}
	
	@Override
	protected ChannelBBSSongResult doInBackground(Void... arg0) {
		ChannelBBSSongResult result = null;
		try {
			byte[] data = HttpChannelBBSSongListGet.getInstance().get(channelId, pageSize, pageIndex);
			if ( data != null ) {
				// The bytes are read as UTF-8 before parsing. Any failure from here on is caught
				// below, and the result stays null.
				String json = new String(data,"UTF-8");
				System.out.println(json);
				Gson gson = new Gson();
				result = gson.fromJson(json, ChannelBBSSongResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(ChannelBBSSongResult result) {
		if (listener != null) {
			// Called even for a null result, so the listener must handle null alongside the cancel
			// flag.
			listener.onResult(result, isCancelled());
		}
	}	

}
