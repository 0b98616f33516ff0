/*
 * Downloads a singer image on its own Thread through SingerImgController.downloadSingerImage, then
 * hands the file and the image URL to the listener. run() performs both steps in turn, so the
 * listener is called on this worker thread and not on the main thread.
 */
package com.elvavik.android.task;

import com.elvavik.android.controller.SingerImgController;

import java.io.File;

public class SingerImgDownTask extends Thread {

  private String imageUrl = "";
  private String singerName = "";
  private int imageId = 0;
  private OnSingerImgTaskStateListener listener = null;
  private volatile boolean cancelled;

  public SingerImgDownTask(String imageUrl, String singerName, int imageId,
      OnSingerImgTaskStateListener listener) {
    this.imageUrl = imageUrl;
    this.singerName = singerName;
    this.imageId = imageId;
    this.listener = listener;
  }

  protected File doInBackground(Void... params) {
    return SingerImgController.downloadSingerImage(imageUrl, singerName, imageId);
  }

  protected void onPostExecute(File result) {
    if (listener != null)
      listener.onResult(result, imageUrl);
  }

  private boolean isCancelled() {
    return cancelled;
  }

  public void cancel() {
    this.cancelled = true;
    interrupt();
  }

  @Override
  public void run() {
    onPostExecute(doInBackground());
  }

}
