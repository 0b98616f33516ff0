/*
 * Fetches featured classify data for a given type on a background thread. The UTF-8 body is
 * decoded and parsed into FeaturedClassifysResult, which goes to the listener on the main thread
 * with the cancellation flag. The result is null on a null body or any exception.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.FeaturedClassifysResult;
import com.elvavik.android.http.HttpFeaturedListGet;

/**
 * 主页分类和推荐音乐分页的异步任务
 * 
 */
public class MainFeaturedGetTask extends AsyncTask<Void, Void, FeaturedClassifysResult> {
	/**
	 * The initial value 2 is always replaced, because the only constructor assigns the argument.
	 */
	private int type = 2;
	private OnAsyncTaskStateListener listener;

	public MainFeaturedGetTask(int type,OnAsyncTaskStateListener listener) {
		this.type = type;
		this.listener = listener;
	}
	
	@Override
	protected FeaturedClassifysResult doInBackground(Void... params) {
		FeaturedClassifysResult fcr = null;
		try {
			byte[] data = HttpFeaturedListGet.getInstance().get(type);
			if(data != null) {
				String jsonStr = new String(data, "UTF-8");
				System.out.println(jsonStr);
				fcr = new Gson().fromJson(jsonStr, FeaturedClassifysResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return fcr;
	}
	
	@Override
	protected void onPostExecute(FeaturedClassifysResult result) {
		if(listener != null) {
			listener.onResult(result, isCancelled());
		}
	}
}
