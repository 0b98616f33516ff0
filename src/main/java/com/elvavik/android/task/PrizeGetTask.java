/*
 * Sends a prize request for a user on a litesuits SimpleTask, logs the raw UTF-8 JSON reply and
 * turns it into a PrizeGetResult with Gson for the listener.
 */
package com.elvavik.android.task;

import android.util.Log;

import com.google.gson.Gson;
import com.litesuits.android.async.SimpleTask;
import com.elvavik.android.entity.PrizeGetResult;
import com.elvavik.android.http.HttpPrizeGet;

/**
 * Requests a prize of the given channel and id for a user. The listener gets null when no response
 * arrives, the task was cancelled, or parsing fails.
 */
public class PrizeGetTask extends SimpleTask<PrizeGetResult> {
  public static final String LOG_TAG = PrizeGetTask.class.getSimpleName();
  private long userId;
  private int channelId;
  private int prizeId;
  private OnAsyncTaskStateListener listener;
  public PrizeGetTask(long userId, int channelId, int prizeId, OnAsyncTaskStateListener listener) {
    this.userId = userId;
    this.channelId = channelId;
    this.prizeId = prizeId;
    this.listener = listener;
  }
  @Override
  protected PrizeGetResult doInBackground() {
    try {
      byte[] data = HttpPrizeGet.getInstance().get(userId, channelId, prizeId);
      // Cancellation is tested only after the request returns, so a cancelled task still waits for
      // the network call to finish.
      if (data == null || isCancelled())
        return null;
      String jsonResult = new String(data, "UTF-8");
      Log.i(LOG_TAG, jsonResult);
      if (jsonResult != null) {
        Gson gson = new Gson();
        // The parsed object is returned without any check of its code, so the listener has to
        // inspect it.
        PrizeGetResult result = gson.fromJson(jsonResult, PrizeGetResult.class);
        return result;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  @Override
  protected void onPostExecute(PrizeGetResult result) {
    if (listener != null) {
      // The listener also receives isCancelled() as its stopped flag.
      listener.onResult(result, isCancelled());
    }
  }

}
