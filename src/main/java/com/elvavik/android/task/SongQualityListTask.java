/*
 * Requests the quality list of one song for a user and a channel on a litesuits SimpleTask and
 * parses the UTF-8 JSON reply with Gson into a SongQualityListResult. The listener gets that
 * object, or null when no reply arrives, when the task was cancelled by the time the request
 * returned, or when decoding or parsing fails.
 */
package com.elvavik.android.task;

import android.util.Log;

import com.google.gson.Gson;
import com.litesuits.android.async.SimpleTask;
import com.elvavik.android.entity.SongQualityListResult;
import com.elvavik.android.http.HttpSongQualityList;

public class SongQualityListTask extends SimpleTask<SongQualityListResult> {
  public static final String LOG_TAG = SongQualityListTask.class.getSimpleName();
  private long userId;
  private int channelId;
  private long musicId;
  private OnAsyncTaskStateListener listener;

  public SongQualityListTask(long userId, int channelId, long musicId,
      OnAsyncTaskStateListener listener) {
    this.userId = userId;
    this.channelId = channelId;
    this.musicId = musicId;
    this.listener = listener;
  }

  @Override
  protected SongQualityListResult doInBackground() {
    try {
      byte[] data = HttpSongQualityList.getInstance().get(userId, channelId, musicId);
      if (data == null || isCancelled())
        return null;
      String jsonResult = new String(data, "UTF-8");
      Log.i(LOG_TAG, jsonResult);
      if (jsonResult != null) {
        Gson gson = new Gson();
        // Returned without any check of its code, so callers have to inspect it themselves.
        SongQualityListResult result = gson.fromJson(jsonResult, SongQualityListResult.class);
        return result;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  protected void onPostExecute(SongQualityListResult result) {
    if (listener != null) {
      // isCancelled() is passed as the stopped flag.
      listener.onResult(result, isCancelled());
    }
  }

}
