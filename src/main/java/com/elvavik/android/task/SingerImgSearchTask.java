package com.elvavik.android.task;

import com.elvavik.android.controller.SingerImgController;
import com.elvavik.android.entity.SingerImgSearchResult;

/**
 * A plain thread that runs a singer image search. The listener is called on this thread, not the
 * UI thread.
 */
public class SingerImgSearchTask extends Thread {

  private String singerName = "";
  private String keyword = "";
  private int page = 0;
  private int pageSize = 0;
  private boolean includeAll = false;
  private String source = "";
  private OnAsyncTaskStateListener listener;
  private volatile boolean cancelled;

  public SingerImgSearchTask(String singerName, String keyword, int page, int pageSize,
      boolean includeAll, String source, OnAsyncTaskStateListener listener) {
    this.singerName = singerName;
    this.keyword = keyword;
    this.page = page;
    this.pageSize = pageSize;
    this.includeAll = includeAll;
    this.source = source;
    this.listener = listener;
  }

  protected SingerImgSearchResult doInBackground(Void... params) {
    return SingerImgController.searhSingerImage(singerName, keyword, page, pageSize, includeAll,
        source);
  }

  protected void onPostExecute(SingerImgSearchResult result) {
    // stopped tells whether cancel was called before the result was delivered.
    if (listener != null)
      listener.onResult(result, isCancelled());
  }

  private boolean isCancelled() {
    return cancelled;
  }

  /**
   * Sets the flag read in onPostExecute and interrupts the running search.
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
