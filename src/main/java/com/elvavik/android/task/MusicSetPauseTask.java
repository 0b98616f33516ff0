/*
 * Sends playback details for a song to HttpMusicSetPause on its own Thread: played milliseconds,
 * duration, serial number, and the skip, collect, love and hate flags. The reply is only logged,
 * never parsed. run calls doInBackground and then onPostExecute on the worker thread, so the
 * listener gets a null result and the cancellation flag off the main thread. cancel sets a
 * volatile flag and interrupts, and the listener is still called.
 */
package com.elvavik.android.task;

import com.elvavik.android.http.HttpMusicSetPause;
import com.elvavik.android.utils.Log;

/**
 * 设置歌曲暂停的异步任务
 * 
 */
public class MusicSetPauseTask extends Thread {
    public static final String LOG_TAG = MusicSetPauseTask.class.getSimpleName();

    private long userId;
	private int channelId,playedMs,duration;
	private long oldUserId;
	private long serialNo,musicId;
	private boolean skipped,collected,loved,hated;
	private OnAsyncTaskStateListener listener;
    private volatile boolean cancelled;
	
	public MusicSetPauseTask(long oldUserId, int channelId, long serialNo, long musicId, int duration, 
			long userId, int playedMs, boolean skipped, boolean collected, boolean loved,
            boolean hated, OnAsyncTaskStateListener listener) {
		this.userId = userId;
		this.oldUserId = oldUserId;
		this.channelId = channelId;
        this.serialNo = serialNo;
		this.musicId = musicId;
		this.duration = duration;
		this.playedMs = playedMs;
		this.skipped = skipped;
		this.collected = collected;
        this.loved = loved;
        this.hated = hated;
		this.listener = listener;
	}

	protected Void doInBackground(Void... params) {
		try {
			// The request takes musicId before serialNo, the reverse of the constructor order;
			// keep them aligned when changing either.
			byte[] data = HttpMusicSetPause.getInstance().get(userId, channelId, oldUserId, musicId, serialNo, duration, playedMs, skipped, collected, loved,hated);
			// When the task was cancelled during the request, the reply is not logged; nothing
			// else reads it.
			if(data != null  && !isCancelled()) {
				String jsonStr = new String(data, "UTF-8");
                Log.i(LOG_TAG,jsonStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	protected void onPostExecute(Void result) {
		if(listener != null) {
			// The result is always null here, so the listener learns only that the call finished
			// and whether it was cancelled.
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
