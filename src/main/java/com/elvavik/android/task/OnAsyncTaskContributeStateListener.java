/*
 * Callback that receives a task's result together with the channel id it concerns.
 */
package com.elvavik.android.task;

public interface OnAsyncTaskContributeStateListener {
  
  public void onResult(long channelId, Object result);

}
