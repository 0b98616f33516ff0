/*
 * Fetches one song's information at the requested quality on a litesuits SimpleTask and parses the
 * UTF-8 JSON reply with Gson. When the reply's code passes HttpCode.isOk, its song is tagged with
 * the channel id and the fetch time before the listener receives it.
 */
package com.elvavik.android.task;

import android.util.Log;

import com.google.gson.Gson;
import com.litesuits.android.async.SimpleTask;
import com.elvavik.android.entity.SongInfoGetResult;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.http.HttpCode;
import com.elvavik.android.http.HttpSongInfo;

public class SongInfoTask extends SimpleTask<SongInfoGetResult> {
  public static final String LOG_TAG = SongInfoTask.class.getSimpleName();
  private long userId;
  private int channelId;
  private long musicId;
  private int quality;
  private OnAsyncTaskStateListener listener;

  public SongInfoTask(long userId, int channelId, long musicId,int quality,
      OnAsyncTaskStateListener listener) {
    this.userId = userId;
    this.channelId = channelId;
    this.musicId = musicId;
    this.quality = quality;
    this.listener = listener;
  }

  @Override
  protected SongInfoGetResult doInBackground() {
    try {
      byte[] data = HttpSongInfo.getInstance().get(userId, channelId, musicId,this.quality);
      // Cancellation is tested only after the request returns; a cancelled task throws the reply
      // away and returns null.
      if (data == null || isCancelled())
        return null;
      String jsonResult = new String(data, "UTF-8");
      Log.i(LOG_TAG, jsonResult);
      if (jsonResult != null) {
        Gson gson = new Gson();
        SongInfoGetResult result = gson.fromJson(jsonResult, SongInfoGetResult.class);
        // Non-OK replies are returned untagged, so the listener must check the code itself; an OK
        // reply without a music object throws below and ends with null.
        if(result != null && HttpCode.isOk(result.getCode())){
          TTFMSongEntity song = result.getMusic();
//          给获取到的url对象添加必要属性
          song.setChannelID(channelId);
          // The stamp is the device's wall-clock time in milliseconds at the moment of parsing.
          song.setUrlGetTime(System.currentTimeMillis());
        }
        return result;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  protected void onPostExecute(SongInfoGetResult result) {
    if (listener != null) {
      listener.onResult(result, isCancelled());
    }
  }

}
