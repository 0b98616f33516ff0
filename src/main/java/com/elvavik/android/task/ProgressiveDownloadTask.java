/*
 * Downloads a file progressively through DownloadUtils.downloadProgressive on a litesuits
 * AsyncTask, taking the URL and the save path as the first two execute arguments. Progress is
 * stored in the buffered and totalSize fields and forwarded to the listener. The size-limit,
 * connection-error and exception events are posted to a Handler created with the task, and so is
 * the finish event. The download reads the task's cancellation state through a DownloadControllor.
 * The file it returns, or null, reaches the listener's onFinish.
 */
package com.elvavik.android.task;

import android.os.Handler;

import com.litesuits.android.async.AsyncTask;
import com.elvavik.android.utils.DownloadUtils;
import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.StringUtil;

import java.io.File;

public class ProgressiveDownloadTask extends AsyncTask<String, Long, File> {
  public static final String TAG_LOG = ProgressiveDownloadTask.class.getSimpleName();
  private ProgressiveDownloadListener listener;
  /**
   * Built when the task is constructed, so posted callbacks run on the Looper of the constructing
   * thread; that thread must have a Looper, or Android's Handler constructor throws.
   */
  private final Handler handler = new Handler();
  private String url = "";
  private String savePath;
  private long totalSize;
  private long buffered;
  private long maxContentSize;
  private int minBuffer, maxBuffer;

  public ProgressiveDownloadTask(long maxContentSize, int minBuffer, int maxBuffer) {
    this.maxContentSize = maxContentSize;
    this.minBuffer = minBuffer;
    this.maxBuffer = maxBuffer;
  }

  public void setProgressiveDownloadListener(ProgressiveDownloadListener listener) {
    this.listener = listener;
  }

  /**
   * doInBackground always replaces url from its params; it replaces savePath only when the
   * download actually starts.
   */
  public void setParams(String url, String savePath) {
    this.url = url;
    this.savePath = savePath;
  }

  @Override
  protected File doInBackground(String... params) {
    File file = null;
    // params[0] is the URL and params[1] the save path; only the URL goes through
    // StringUtil.UrlUtf8Encode, and the result is also what getUrl and onFinish report.
    url = StringUtil.UrlUtf8Encode(params[0]);
    Log.i(TAG_LOG,url);
    // A URL that DownloadUtils.isHttpUrl rejects, or a task that is already cancelled, returns
    // null without touching savePath.
    if (DownloadUtils.isHttpUrl(url) && !isCancelled()) {
      savePath = params[1];
      try {
        file = DownloadUtils.downloadProgressive(url, savePath, maxContentSize, minBuffer, maxBuffer,
            new DownloadUtils.OnBufferingListener() {

              @Override
              public void onBuffering(String url, long downloadSize, long totalSize) {
                // The product is computed in long before dividing, so downloadSize 512000 of
                // totalSize 2048000 logs 25%.
                Log.i(TAG_LOG, savePath + ",onBuffering:" + downloadSize * 100 / totalSize + "%");
                buffered = downloadSize;
                ProgressiveDownloadTask.this.totalSize = totalSize;
                // Unlike the events below, progress is not posted to the handler; onProgressUpdate
                // is called straight from this callback.
                ProgressiveDownloadTask.this.onProgressUpdate(downloadSize, totalSize);
              }

              @Override
              public void onOutOfMaxSize(final String url, final long fileSize) {
                // Each event is posted to the handler only when a listener is set, and its
                // arguments are captured as final locals for the Runnable.
                if (listener != null) {
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      listener.onOutOfMaxSize(url, fileSize);
                    }
                  });
                }
              }

              @Override
              public void onConnnectError(final String url, final int errorCode) {
                if (listener != null) {
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      listener.onConnnectError(url, errorCode);
                    }
                  });
                }

              }

              @Override
              public void onExceptionThrows(final String url, final Exception e) {
                if (listener != null) {
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      listener.onExceptionThrows(url, e);
                    }
                  });
                }

              }
            }, new DownloadUtils.DownloadControllor() {
              @Override
              public boolean isCancled() {
                return ProgressiveDownloadTask.this.isCancelled();
              }
            });
      } catch (Exception e) {
        // Exceptions that escape the download are printed, and the task finishes with a null file.
        e.printStackTrace();
      }
    }
    return file;
  }

  @Override
  protected void onProgressUpdate(Long... values) {
    if (listener != null) {
      // values[0] is the downloaded byte count and values[1] the total size.
      listener.onBuffering(url, values[0], values[1]);
    }
  }

  @Override
  protected void onPostExecute(final File file) {
    if (listener != null) {
      // onFinish receives the encoded url and a null file when the download did not start or
      // failed.
      handler.post(new Runnable() {
        @Override
        public void run() {
          listener.onFinish(url, file);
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

  public long getTotalSize() {
    return totalSize;
  }

  /**
   * Both getters hold the values from the last buffering callback and stay zero before the first
   * one.
   */
  public long getBuffered() {
    return buffered;
  }

  public interface ProgressiveDownloadListener extends DownloadUtils.OnBufferingListener {
    public void onFinish(String url, File file);
  }

}
