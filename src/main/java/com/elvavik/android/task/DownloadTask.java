/*
 * Fetches a URL's bytes on a background thread and delivers them to one listener, or null if
 * anything throws. The same listener also receives download state through DownloadUtils.get.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.elvavik.android.utils.DownloadUtils;
import com.elvavik.android.utils.SystemUtil;

/**
 * 下载数据的异步任务
 *
 */
public class DownloadTask extends AsyncTask<String, Void, byte[]> {
    private OnDataDownload listener;

    public DownloadTask(OnDataDownload listener) {
        this.listener = listener;
    }

    @Override
    protected byte[] doInBackground(String... params) {
        String url = params[0];
        byte[] result = null;
        try {
            // The second argument is read from SystemUtil.getAvailableByteSpace() when the
            // download starts, not when the task is built.
            result = DownloadUtils.get(url, SystemUtil.getAvailableByteSpace(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(byte[] result) {
        if (listener != null) {
            listener.onFinish(result);
        }
    }

    public static interface OnDataDownload extends DownloadUtils.DownloadStateListener {
        void onFinish(byte[] data);
    }
}
