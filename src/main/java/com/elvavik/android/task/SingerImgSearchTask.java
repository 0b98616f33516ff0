/*
 * Searches for a singer image on its own Thread through SingerImgController.searhSingerImage,
 * using the song, singer, size, fuzzy flag and imei given at construction. run() performs the
 * search and then calls the listener on the same worker thread, passing the cancelled flag as its
 * stopped argument.
 */
package com.elvavik.android.task;

import com.elvavik.android.controller.SingerImgController;
import com.elvavik.android.entity.SingerImgSearchResult;

public class SingerImgSearchTask extends Thread {

  private String songName = "";
  private String singerName = "";
  private int width = 0;
  private int height = 0;
  private boolean fuzzy = false;
  private String imei = "";
  private OnAsyncTaskStateListener listener;
  /**
   * volatile, so a cancel() made on another thread is seen when onPostExecute reads the flag on
   * the worker thread.
   */
  private volatile boolean cancelled;

  public SingerImgSearchTask(String songName, String singerName, int width, int height,
      boolean fuzzy, String imei, OnAsyncTaskStateListener listener) {
    this.songName = songName;
    this.singerName = singerName;
    this.width = width;
    this.height = height;
    this.fuzzy = fuzzy;
    this.imei = imei;
    this.listener = listener;
  }

  protected SingerImgSearchResult doInBackground(Void... params) {
    return SingerImgController.searhSingerImage(songName, singerName, width, height, fuzzy,
        imei);
  }

  protected void onPostExecute(SingerImgSearchResult result) {
    if (listener != null)
      listener.onResult(result, isCancelled());
  }

  private boolean isCancelled() {
    return cancelled;
  }

  public void cancel() {
    // The flag is set before interrupt(), so a search that the interrupt cuts short reports
    // stopped as true.
    this.cancelled = true;
    interrupt();
  }

  @Override
  public void run() {
    onPostExecute(doInBackground());
  }

}
