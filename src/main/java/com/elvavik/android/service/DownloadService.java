/*
 * A bound service that starts downloads for its clients and reports results through listeners. A
 * client binds, gets the service from DownloadBinder.getService, then calls download (bytes kept
 * in memory), downloadToFile (saved to a path) or downloadProgressive (buffered download handled
 * by ProgressiveDownloadTask). Each call starts its task at once and returns it so the caller can
 * hold or cancel it. Failures inside the background work are printed and turn into a null result,
 * which the listener receives in onFinish.
 */
package com.elvavik.android.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.litesuits.android.async.AsyncTask;
import com.elvavik.android.task.ProgressiveDownloadTask;
import com.elvavik.android.utils.AsyncTaskManager;
import com.elvavik.android.utils.DownloadUtils;
import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.SystemUtil;

import java.io.File;

public class DownloadService extends BasicService {
	public static final String LOG_TAG = DownloadService.class.getSimpleName();

	private final IBinder binder = new DownloadBinder();

	/**
	 * Hands bound clients a direct reference to this service instance rather than an interprocess
	 * interface.
	 */
	public class DownloadBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		log("onBind");
		return binder;
	}

	public interface OnDataDownload extends DownloadUtils.DownloadStateListener {
		void onFinish(byte[] data);
	}

	public interface OnFileDownload extends DownloadUtils.DownloadStateListener {
		void onFinish(File file);
	}

	public class DownloadTask extends AsyncTask<String, Void, byte[]> {
		private OnDataDownload listener;

		private String url;

		public DownloadTask(OnDataDownload listener) {
			this.listener = listener;
		}

		@Override
		protected byte[] doInBackground(String... params) {
			// Only the first parameter is read; download passes exactly one URL.
			url = params[0];
			byte[] result = null;
			try {
				// The size limit is the free byte space reported by SystemUtil, so the whole
				// download must fit in that.
				result = DownloadUtils.get(url,
						SystemUtil.getAvailableByteSpace(), listener);
			} catch (Exception ex) {
				// The exception is swallowed here, so result stays null and onFinish below
				// receives null instead of an error.
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// A null listener is allowed; the downloaded bytes are then simply dropped.
			if (listener != null) {
				listener.onFinish(result);
			}
		}
	}

	public class DownloadAndSaveTask extends AsyncTask<String, Integer, File> {

		private int maxSize;

		private String url;

		private ProgressiveDownloadTask.ProgressiveDownloadListener listener;

		public DownloadAndSaveTask(int maxSize,
				ProgressiveDownloadTask.ProgressiveDownloadListener listener) {
			this.maxSize = maxSize;
			this.listener = listener;
		}

		@Override
		protected File doInBackground(String... params) {
			url = params[0];
			// The second parameter is the target path, so execute must be given both URL and path,
			// as downloadToFile does.
			String savePath = params[1];
			File result = null;
			try {
				result = DownloadUtils.save(url, savePath, maxSize, listener);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(File result) {
			if (listener != null) {
				// The url field was set in doInBackground and is passed back so one listener can
				// tell several downloads apart.
				listener.onFinish(url, result);
			}
		}

	}

	public AsyncTask download(String url, OnDataDownload listener) {
		log("download:" + url);

		DownloadTask task = new DownloadTask(listener);
		task.execute(new String[] { url });
		return task;
	}

	public AsyncTask downloadToFile(String url, String path, int maxSize,
			ProgressiveDownloadTask.ProgressiveDownloadListener listener) {
		log("downloadToFile:" + url);
		DownloadAndSaveTask task = new DownloadAndSaveTask(maxSize, listener);
		task.execute(new String[] { url, path });
		return task;
	}

	public AsyncTask downloadProgressive(String url, String savePath,
			int maxSize, int minBuffer, int maxBuffer,
			ProgressiveDownloadTask.ProgressiveDownloadListener listener) {
		log("downloadProgressive:" + url);

		ProgressiveDownloadTask task = new ProgressiveDownloadTask(maxSize,
				minBuffer, maxBuffer);

		task.setProgressiveDownloadListener(listener);
		task.setParams(url, savePath);
		// Unlike the other two methods, this task is started through AsyncTaskManager after its
		// listener and parameters are set.
		AsyncTaskManager.run(task);
		return task;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log("onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The start intent is ignored; downloads are only started through the bound methods.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log("onDestroy");
	}

	private void log(String msg) {
		Log.i(LOG_TAG, msg);
	}
}
