/*
 * Searches for lyrics through LyricsController on its own Thread, using the song, artist,
 * duration, ids and imei given at construction. The LyricSearchResult and the cancellation flag
 * are reported to the listener from that same worker thread, not the main thread.
 */
package com.elvavik.android.task;

import com.elvavik.android.controller.LyricsController;
import com.elvavik.android.entity.LyricSearchResult;

/**
 * @description：歌词搜索的异步任务
 */
public class LyricSearchTask extends Thread {
	private String songName;
	private String artistName;
	private String duration;
	private long songId;
	private long singerId;
	private String imei;
	private OnAsyncTaskStateListener listener;
    /**
     * Volatile so the flag set by cancel on another thread is read correctly when the result is
     * reported.
     */
    private volatile boolean cancelled;
	
	public LyricSearchTask(String songName, String artistName, String duration, 
			long songId, long singerId, String imei, OnAsyncTaskStateListener listener) {
		this.songName = songName;
		this.artistName = artistName;
		this.duration = duration;
		this.songId = songId;
		this.singerId = singerId;
		this.imei = imei;
		this.listener = listener;
	}
	
	protected LyricSearchResult doInBackground(Void... params) {
		return LyricsController.searchLyric(songName, artistName, duration, songId, singerId, imei); 
	}

	protected void onPostExecute(LyricSearchResult result) {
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
        // An exception from searchLyric is not caught here; it ends the thread without a listener
        // call.
        onPostExecute(doInBackground());
    }
}
