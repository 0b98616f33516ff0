/*
 * Fetches a user's favourite channels, optionally limited to one ciType, on a plain Thread that
 * follows the AsyncTask pattern: run calls doInBackground and then onPostExecute on the same
 * worker thread. The listener is therefore called off the main thread, with a null result on
 * failure, plus the cancellation flag. cancel sets the flag and interrupts the thread, and the
 * listener is still called afterwards.
 */
package com.elvavik.android.task;

import com.google.gson.Gson;
import com.elvavik.android.entity.FavChannelListResult;
import com.elvavik.android.http.HttpFavChannel;

/**
 * 获取喜欢的电台列表的异步任务
 * 
 */
public class FavChannelListGetTask extends Thread {
	private long userId;
	private int ciType;
	private OnAsyncTaskStateListener listener;
	/**
	 * Volatile so a cancel issued from another thread is seen by the worker when it reports its
	 * result.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Gets the favourites of every type (-1).
	 */
	public FavChannelListGetTask(long userId, OnAsyncTaskStateListener listener) {
		this(userId, -1, listener);
	}

	public FavChannelListGetTask(long userId, int ciType, OnAsyncTaskStateListener listener) {
		this.userId = userId;
		this.ciType = ciType;
		this.listener = listener;
	}

	protected FavChannelListResult doInBackground(Void... params) {
		FavChannelListResult favChannelListResult = null;
		try {
			byte[] data = HttpFavChannel.getInstance().getList(userId, ciType);
			if(data != null) {
				// The body is decoded from UTF-8 bytes before Gson parses it.
				String jsonStr = new String(data, "UTF-8");
				System.out.println(jsonStr);
				favChannelListResult = new Gson().fromJson(jsonStr, FavChannelListResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return favChannelListResult;
	}
	
	
	protected void onPostExecute(FavChannelListResult result) {
		if(listener != null) {
			listener.onResult(result, isCancelled());
		}
	}

    private boolean isCancelled() {
        return cancelled;
    }

    public void cancel(){
        cancelled = true;
        interrupt();
    }

    @Override
    public void run() {
        onPostExecute(doInBackground());
    }
}
