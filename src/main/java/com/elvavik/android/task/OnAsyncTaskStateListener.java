/*
 * Receives a task's result, possibly null, and its stopped or cancelled flag.
 */
package com.elvavik.android.task;

public interface OnAsyncTaskStateListener {
  
  public void onResult(Object result, boolean stopped);

}
