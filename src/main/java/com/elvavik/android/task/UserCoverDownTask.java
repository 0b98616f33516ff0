/*
 * Fetches a user's cover Bitmap off the UI thread: it tries a local cache keyed by a SHA-1 hash,
 * and on a miss downloads the image, caches the bytes and decodes them. Any failure yields null
 * for the listener.
 */
package com.elvavik.android.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.elvavik.android.http.HttpDownImag;
import com.elvavik.android.utils.FMDataManager;
import com.elvavik.android.utils.SHA1;

public class UserCoverDownTask extends AsyncTask<Void, Void, Bitmap> {
	private String coverUrl = "";
	private String cacheKey = "0";
	private OnAsyncTaskStateListener listener = null;
	
	public UserCoverDownTask(String url,long userId,OnAsyncTaskStateListener listener){
		coverUrl = url;
		// The hashed text is the URL followed by the user id's digits, e.g. URL "a" and id 7 give
		// "a7".
		cacheKey = SHA1.toSHA1(coverUrl+userId);
		this.listener = listener;
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap img = FMDataManager.findCoverImg(cacheKey);
		if(img == null){
			try {
				byte[] imgBuf = HttpDownImag.getInstance().downImg(coverUrl);
				if(imgBuf != null){
					// Bytes are cached before decoding, so they stay stored even when
					// decodeByteArray returns null for data it cannot read.
					FMDataManager.saveCoverImg(imgBuf, cacheKey);
					img = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);
				}
			}catch (OutOfMemoryError e){
				img = null;
				System.gc();
			}catch (Exception e) {
				img = null;
			}
		}
		return img;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if(listener != null){
			listener.onResult(result, isCancelled());
		}
	}
	
}
