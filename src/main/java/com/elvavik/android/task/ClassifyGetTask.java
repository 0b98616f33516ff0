/*
 * Fetches the full classify tree in the background. It parses the UTF-8 JSON with Gson into a
 * ClassifyResult, fills its derived label list and count, and then hands it with the cancel state
 * to the listener on the main thread.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.ClassifyResult;
import com.elvavik.android.http.HttpClassifyGet;

public class ClassifyGetTask extends AsyncTask<Void, Void, ClassifyResult>{

	private OnAsyncTaskStateListener listener;
	
	public ClassifyGetTask(OnAsyncTaskStateListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	protected ClassifyResult doInBackground(Void... param) {
		ClassifyResult result = null;
		try {
			// The request takes no arguments; the whole classify data set comes back in one
			// response.
			byte[] data = HttpClassifyGet.getInstance().get();
			if ( data != null ) {
				String json = new String(data,"UTF-8");
				System.out.println(json);
				Gson gson = new Gson();
				result = gson.fromJson(json, ClassifyResult.class);
				// The null check lets an empty body give a null result without throwing. The two
				// derived-field calls then run on a parsed result only.
				if (result != null){
					result.setAllLabelArrayList();
					result.setAllLabelCount();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(ClassifyResult result) {
		if (listener != null) {
			listener.onResult(result, isCancelled());
		}
	}
	
}
