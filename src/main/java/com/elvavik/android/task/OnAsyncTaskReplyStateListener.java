package com.elvavik.android.task;

/**
 * Callback for a reply result, carrying the owner and tid.
 */
public interface OnAsyncTaskReplyStateListener {
  
  public void onResult(long owner, long tid, Object result);

}
