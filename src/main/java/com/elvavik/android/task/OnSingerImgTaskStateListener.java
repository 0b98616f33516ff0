package com.elvavik.android.task;

/**
 * Callback for singer image tasks; the second argument is the image URL.
 */
public interface OnSingerImgTaskStateListener {
  
  public void onResult(Object result, Object imageUrl);

}
