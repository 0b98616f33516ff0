package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.ManagerResult;
import com.elvavik.android.http.HttpManagerListGet;

/**
 * 管理列表的异步任务
 * 
 */
public class ManagerListGetTask extends AsyncTask<Void, Void, ManagerResult> {
	private long channelId;
	private int pageSize,pageIndex;
	private OnAsyncTaskContributeStateListener listener;
	
	public ManagerListGetTask(long channelId, int pageSize, int pageIndex, OnAsyncTaskContributeStateListener listener) {
		this.channelId = channelId;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.listener = listener;
	}

	@Override
	protected ManagerResult doInBackground(Void... params) {
		ManagerResult managerResult = null;
		try {
			// Failures give a null result.
			byte[] data = HttpManagerListGet.getInstance().get(channelId, pageSize, pageIndex);
			if(data != null) {
				String jsonStr = new String(data, "UTF-8");
				System.out.println(jsonStr);
				managerResult = new Gson().fromJson(jsonStr, ManagerResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return managerResult;
	}
	
	@Override
	protected void onPostExecute(ManagerResult result) {
		if(listener != null) {
			// Unlike the other tasks, this reports the channel id instead of a cancellation flag, so
			// the receiver can match the result to the channel it was requested for.
			listener.onResult(channelId, result);
		}
	}
}
