/*
 * Sends a user's feedback text and contact detail off the main thread and parses the reply into
 * the shared BaseResult type. The result goes to the listener on the main thread with the
 * cancellation flag. The listener gets null when there was no reply, the request threw, or the
 * JSON could not be parsed.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.BaseResult;
import com.elvavik.android.http.HttpFeedBack;

/**
 * @description：反馈的异步任务
 */
public class FeedBackTask extends AsyncTask<Void, Void, BaseResult> {

	private String content;
	private String contact;
    private long userId;
    private OnAsyncTaskStateListener listener;

    public FeedBackTask(long userId, String content, String contact, OnAsyncTaskStateListener listener) {
    	this.userId = userId;
    	this.content = content;
    	this.contact = contact;
        this.listener = listener;
    }

    @Override
	protected BaseResult doInBackground(Void... params) {
    	BaseResult baseResult = null;
		try {
			String jsonStr = HttpFeedBack.getInstance().setFeedBack(userId, content, contact);
			if(jsonStr != null) {
				System.out.println(jsonStr);
				baseResult = new Gson().fromJson(jsonStr, BaseResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return baseResult;
	}
	
	@Override
	protected void onPostExecute(BaseResult result) {
		if(listener != null) {
			listener.onResult(result, isCancelled());
		}
	}
}
