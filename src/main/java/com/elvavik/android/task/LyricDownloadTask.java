/*
 * Downloads a lyric file through LyricsController on its own Thread. It then calls the listener on
 * that same worker thread with whatever File downloadLyric returns and the cancellation flag.
 * cancel sets a volatile flag and interrupts, and the listener is still called once the download
 * returns.
 */
package com.elvavik.android.task;

import com.elvavik.android.controller.LyricsController;

import java.io.File;

/**
 * @description：下载歌词的异步任务
 */
public class LyricDownloadTask extends Thread {
	private String songName;
	private String artistName;
	private int lrcId;
	private long songId;
	private String lyricSuffix;
	private OnAsyncTaskStateListener listener;
    private volatile boolean cancelled;
	
	public LyricDownloadTask(String songName, String artistName, int lrcId, long songId, 
			String lyricSuffix, OnAsyncTaskStateListener listener) {
		this.songName = songName;
		this.artistName = artistName;
		this.lrcId = lrcId;
		this.songId = songId;
		this.lyricSuffix = lyricSuffix;
		this.listener = listener;
	}
	
	protected File doInBackground(Void... params) {
		return LyricsController.downloadLyric(songName, artistName, lrcId, songId, lyricSuffix); 
	}
	
	protected void onPostExecute(File result) {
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
        // There is no exception handling here, so if downloadLyric throws, the thread ends and the
        // listener is never called.
        onPostExecute(doInBackground());
    }
}
