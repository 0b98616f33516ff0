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
	private int channelId,quality,playMode;
	private long songId;
	private long position,duration;
	private boolean isDownloaded,isAutoPlay,isRepeat,isShuffle;
	private OnAsyncTaskStateListener listener;
    private volatile boolean cancelled;
	
	public MusicSetPauseTask(long songId, int channelId, long position, long duration, int playMode, 
			long userId, int quality, boolean isDownloaded, boolean isAutoPlay, boolean isRepeat,
            boolean isShuffle, OnAsyncTaskStateListener listener) {
		this.userId = userId;
		this.songId = songId;
		this.channelId = channelId;
        this.position = position;
		this.duration = duration;
		this.playMode = playMode;
		this.quality = quality;
		this.isDownloaded = isDownloaded;
		this.isAutoPlay = isAutoPlay;
        this.isRepeat = isRepeat;
        this.isShuffle = isShuffle;
		this.listener = listener;
	}

	protected Void doInBackground(Void... params) {
		try {
			// The request takes duration before position, the reverse of the constructor order;
			// keep them aligned when changing either.
			byte[] data = HttpMusicSetPause.getInstance().get(userId, channelId, songId, duration, position, playMode, quality, isDownloaded, isAutoPlay, isRepeat,isShuffle);
			// The response is only logged, and not at all once cancelled; nothing from it reaches
			// the listener.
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
			// This always reports a null result; the listener learns only whether the task was
			// cancelled, and is called on this worker thread.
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
