/*
 * Loads a user's favourite songs as a SimpleTask: the raw bytes are decoded as UTF-8, printed and
 * parsed into FavSongListResult. The result goes to the listener with the cancellation flag. A
 * null body or any exception gives a null result.
 */
package com.elvavik.android.task;

import com.google.gson.Gson;
import com.litesuits.android.async.SimpleTask;
import com.elvavik.android.entity.FavSongListResult;
import com.elvavik.android.http.HttpFavSong;

/**
 * 获取喜欢的歌曲列表任务
 * 
 */
public class FavSongListGetTask extends SimpleTask<FavSongListResult> {
	private long userId;
	private OnAsyncTaskStateListener listener;
	
	public FavSongListGetTask(long userId, OnAsyncTaskStateListener listener) {
		this.userId = userId;
		this.listener = listener;
	}

	@Override
	protected FavSongListResult doInBackground() {
		FavSongListResult favSongListResult = null;
		try {
			byte[] data = HttpFavSong.getInstance().getList(userId);
			if(data != null) {
				String jsonStr = new String(data, "UTF-8");
				System.out.println(jsonStr);
				favSongListResult = new Gson().fromJson(jsonStr, FavSongListResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return favSongListResult;
	}
	
	@Override
	protected void onPostExecute(FavSongListResult result) {
		if(listener != null) {
			listener.onResult(result, isCancelled());
		}
	}
}
