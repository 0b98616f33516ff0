package com.elvavik.android.task;

import com.elvavik.android.controller.SingerImgController;

import java.io.File;

/**
 * A plain thread that downloads a singer image. The listener is called on this same thread, not
 * the UI thread.
 */
public class SingerImgDownTask extends Thread {

  private String singerName = "";
  private String imageUrl = "";
  private int imageSize = 0;
  private OnSingerImgTaskStateListener listener = null;
  private volatile boolean cancelled;

  public SingerImgDownTask(String singerName, String imageUrl, int imageSize,
      OnSingerImgTaskStateListener listener) {
    this.singerName = singerName;
    this.imageUrl = imageUrl;
    this.imageSize = imageSize;
    this.listener = listener;
  }

  protected File doInBackground(Void... params) {
    return SingerImgController.downloadSingerImage(singerName, imageUrl, imageSize);
  }

  protected void onPostExecute(File result) {
    if (listener != null)
      listener.onResult(result, singerName);
  }

  private boolean isCancelled() {
    return cancelled;
  }

  /**
   * run never checks the flag, so the listener is still called after cancel; only the interrupt
   * can cut the download short.
   */
  public void cancel() {
    this.cancelled = true;
    interrupt();
  }

  @Override
  public void run() {
    onPostExecute(doInBackground());
  }

}
