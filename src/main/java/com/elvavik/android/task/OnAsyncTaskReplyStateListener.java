package com.elvavik.android.task;

/**
 * Callback for a reply result, carrying the channel id and topic id.
 */
public interface OnAsyncTaskReplyStateListener {
  
  public void onResult(long channelId, long topicId, Object result);

}
