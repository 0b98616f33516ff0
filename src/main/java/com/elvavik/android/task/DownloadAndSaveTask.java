/*
 * Downloads a URL into a folder on a background thread and hands the resulting File back with the
 * URL through the listener on the main thread. The File is null when any exception is thrown. The
 * same listener is also passed into DownloadUtils.save.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.elvavik.android.utils.DownloadUtils;

import java.io.File;

/**
 * 下载并保存文件的异步任务
 * 
 */
public class DownloadAndSaveTask extends AsyncTask<String, Integer, File> {
	/**
	 * Set in doInBackground and read in onPostExecute, so the finish callback can report which URL
	 * the result belongs to.
	 */
	private String url;
	private int maxContentSize;
	private ProgressiveDownloadTask.ProgressiveDownloadListener listener;
	
	public DownloadAndSaveTask(int maxContentSize, ProgressiveDownloadTask.ProgressiveDownloadListener listener) {
		this.maxContentSize = maxContentSize;
		this.listener = listener;
	}
	
	@Override
	protected File doInBackground(String... params) {
		// Needs at least two params, the URL and then the folder path. With fewer, the index error
		// is thrown outside the try and fails the task.
		url = params[0];
		String folderPath = params[1];
		File file = null;
		try {
			file = DownloadUtils.save(url, folderPath, maxContentSize, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	
	@Override
	protected void onPostExecute(File result) {
		if(listener != null) {
			listener.onFinish(url, result);
		}
	}
	
	public static interface OnFileDownload extends DownloadUtils.DownloadStateListener {
		void onFinish(File file);
	}
}
