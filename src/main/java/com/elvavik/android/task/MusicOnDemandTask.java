/*
 * Requests the next songs for a channel on a background thread and parses the UTF-8 JSON into
 * NextSongGetResult. When the code is OK, it stamps the channel id on both next entries and on
 * every cache item, and one fetch time on both entries. The result, or null on failure, goes to
 * the listener on the main thread with the cancellation flag.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.NextSongGetResult;
import com.elvavik.android.http.HttpCode;
import com.elvavik.android.http.HttpMusicOnDemand;
import com.elvavik.android.utils.Log;

/**
 * 按需播放的异步任务
 * 
 */
public class MusicOnDemandTask extends AsyncTask<Void, Void, NextSongGetResult> {
    public static final String LOG_TAG = MusicOnDemandTask.class.getSimpleName();

    private long userId;
	private int channelId,quality;
	private long songId,skipBeginTime;
	private long cacheMSeconds;
	private String plugIns;
	private OnAsyncTaskStateListener listener;
	
	public MusicOnDemandTask(long userId, int channelId, long songId, long skipBeginTime, 
			long cacheMSeconds, String plugIns, int quality, OnAsyncTaskStateListener listener) {
		this.userId = userId;
		this.plugIns = plugIns;
		this.channelId = channelId;
		this.cacheMSeconds = cacheMSeconds;
		this.songId = songId;
		this.skipBeginTime = skipBeginTime;
		this.quality = quality;
		this.listener = listener;
	}

	@Override
	protected NextSongGetResult doInBackground(Void... params) {
        NextSongGetResult nextSongGetResult = null;
		try {
			byte[] data = HttpMusicOnDemand.getInstance().get(userId, plugIns, channelId, songId, skipBeginTime, cacheMSeconds, quality);
			// Skips parsing when the task was cancelled while the request ran, which leaves the
			// result null.
			if(data != null && !isCancelled()) {
                Gson gson = new Gson();
				String jsonStr = new String(data, "UTF-8");
                Log.i(LOG_TAG,jsonStr);
                nextSongGetResult = gson.fromJson(jsonStr, NextSongGetResult.class);

                // A result with a non-OK code is returned unstamped, so the listener must check
                // the code itself.
                if(nextSongGetResult!=null && HttpCode.isOk(nextSongGetResult.getCode())) {
                    // Assumes both next entries exist for an OK code. If either is null, the
                    // NullPointerException is caught below and the task returns null.
                    nextSongGetResult.getNext().setChannelID(channelId);
                    nextSongGetResult.getNext2().setChannelID(channelId);

                    // A single timestamp is taken so both entries record the same fetch time.
                    long urlGetTime = System.currentTimeMillis();
                    nextSongGetResult.getNext().setUrlGetTime(urlGetTime);
                    nextSongGetResult.getNext2().setUrlGetTime(urlGetTime);

                    if (nextSongGetResult.getCacheList() != null) {
                        for (CacheItem cacheItem : nextSongGetResult.getCacheList()) {
                            cacheItem.ChannelID = channelId;
                        }
                    }
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Resets the result so a half-stamped object is never delivered, e.g. one where next
			// was stamped before getNext2() threw.
			nextSongGetResult = null;
		}
		
		return nextSongGetResult;
	}
	
	@Override
	protected void onPostExecute(NextSongGetResult result) {
		if(listener != null) {
			listener.onResult(result, isCancelled());
		}
	}
}
