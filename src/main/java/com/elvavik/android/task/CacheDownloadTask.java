/*
 * Downloads one song's audio into a cache file on its own thread and reports progress, errors and
 * the finished file to a CacheStateListener. Call setParams, and optionally
 * setCacheDownloadListener, before start. run passes the URL and save path from setParams to
 * doInBackground, which calls DownloadUtils.downloadProgressive2 with a buffering callback and a
 * cancel check. onPostExecute then reports the file. Progress sizes live in volatile fields that
 * other threads can read. cancel sets a flag that the download polls.
 */
package com.elvavik.android.task;

import android.content.Context;
import android.os.Handler;

import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.playcenter.CacheManager.CacheStateListener;
import com.elvavik.android.utils.DownloadUtils;
import com.elvavik.android.utils.DownloadUtils.DownloadControllor;
import com.elvavik.android.utils.DownloadUtils.OnBufferingListener;
import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.StringUtil;
import com.elvavik.android.utils.TTFMUtils;

import java.io.File;

public class CacheDownloadTask extends Thread {
	
	public static final String TAG_LOG = CacheDownloadTask.class.getSimpleName();
	
	private Context context;
	/**
	 * Handler() binds to the Looper of the thread that constructs the task, which must have one.
	 * Callbacks posted through it run on that thread, not on the download thread.
	 */
	private final Handler handler = new Handler();
	private String url = "";
	private String savePath;
	private long startPosition;
	private int connectTimeout;
	/**
	 * These fields are volatile because the download thread writes them while cancel and the
	 * getters may run on other threads.
	 */
	private volatile boolean cancelled;
	private volatile long bufferedSize;
	private volatile long totalSize;
	private long maxSize;
	private TTFMSongEntity songEntity;
	private CacheStateListener listener;
	
	public CacheDownloadTask(Context context, long startPosition, int connectTimeout, long maxSize){
		this.context = context;
		this.startPosition = startPosition;
		this.connectTimeout = connectTimeout;
		this.maxSize = maxSize;
	}
	
	public void setParams(TTFMSongEntity songEntity){
		this.songEntity = songEntity;
		this.url = songEntity.getURL();
		this.savePath = TTFMUtils.generateMusicSavePath(songEntity.getMusicID(), songEntity.getURL());
	}
	
	public void setCacheDownloadListener(CacheStateListener listener) {
		this.listener = listener;
	}

	/**
	 * sUrl[0] is the song URL and sUrl[1] the save path; run passes exactly these two.
	 */
	protected File doInBackground(String... sUrl) {
		url = StringUtil.UrlUtf8Encode(sUrl[0]);
		
		Log.i(TAG_LOG, url);
		
		File file = null;
		// A non-HTTP URL or an early cancel returns null without downloading. onPostExecute still
		// reports finish, with a null file.
		if (!DownloadUtils.isHttpUrl(url) || isCancelRequested()){	// 不是URL地址
			return file;
		}
		
		// run passes this field itself as sUrl[1], so this assignment keeps the same path.
		savePath = sUrl[1];
		
		try {
			file = DownloadUtils.downloadProgressive2(url, savePath, startPosition, connectTimeout, maxSize,
					new OnBufferingListener() {
						@Override
						public void onBuffering(String url, long buffered, long total) {
							// The percentage is buffered*100/total. For example, 512 of 2048 bytes
							// logs 25%. Math.max(1, total) avoids division by zero while total is
							// 0.
							Log.i(TAG_LOG, savePath + ",onBuffering:" + (buffered * 100 / Math.max(1, total)) + "%");
							bufferedSize = buffered;
							totalSize = total;
							// onProgressUpdate is called directly, so onCaching runs on the
							// download thread, unlike the other callbacks, which are posted to the
							// handler.
							onProgressUpdate(buffered, total);
						}

						@Override
						public void onConnnectError(String url, final int statusCode) {
							// The error callbacks are posted to the handler's thread. Their values
							// are final so the Runnable can capture them.
							if ( listener != null ) {
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										listener.onConnnectError(songEntity, statusCode);
									}
								});
							}
						}
						
						@Override
						public void onOutOfMaxSize(String url, final long size) {
							if ( listener != null ) {
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										listener.onOutOfMaxSize(songEntity, size);
									}
								});
							}
						}

						@Override
						public void onExceptionThrows(String url, final Exception e) {
							if ( listener != null ) {
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										listener.onExceptionThrows(songEntity, e);
									}
								});
							}
						}
					}, new DownloadControllor() {

						// DownloadUtils polls this, so a later cancel call is seen while the
						// transfer is running.
						@Override
						public boolean isCancled() {
							// 取消状态，实时更新
							return isCancelRequested();
						}
			});
		} catch (Exception e) {
			// Any exception from the download is swallowed here. file stays null and completion is
			// still reported.
			e.printStackTrace();
		}
		return file;
	}
	
	private boolean isCancelRequested(){
		return cancelled;
	}
	
	public void cancel(){
		cancelled = true;
    	// The interrupt is sent in addition to the flag, for any interruptible wait the thread is
    	// blocked in.
    	this.interrupt();	
	}
	
	protected void onProgressUpdate(Long... values) {
		// values[0] is the buffered size and values[1] the total size. Both are written onto the
		// song entity before the listener is told.
		songEntity.setDownloadSize(values[0]);
		songEntity.setFileSize(values[1]);
		if(listener != null)
			listener.onCaching(songEntity, values[0], values[1]);
	}
	
	protected void onPostExecute(final File file) {
		if ( listener != null ) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Runs even when file is null, so the listener must treat a null file as a
					// failed or cancelled cache.
					listener.onCacheFinish(songEntity, file);
				}
			});
		}
	}
	
	public String getUrl() {
		return url;
	}

	public String getSavePath() {
		return savePath;
	}
	
	public long getTotalSize(){
		return totalSize;
	}
	
	public long getBuffered() {
		return bufferedSize;
	}
	
	public boolean isCancle() {
		return cancelled;
	}
	
	@Override
	public void run(){
		// The whole task runs on this thread: the download blocks until it ends, then completion
		// is posted.
		File file = doInBackground(url, savePath);
		onPostExecute(file);
	}

}
