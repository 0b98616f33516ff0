package com.elvavik.android.task;

/**
 * Callback for singer image tasks; the second argument is the singer name.
 */
public interface OnSingerImgTaskStateListener {
  
  public void onResult(Object result, Object singerName);

}
