/*
 * Requests weather data for one area on a background thread of android.os.AsyncTask and parses the
 * UTF-8 JSON reply with Gson into a PluginWeatherGetResult for the listener.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.PluginWeatherGetResult;
import com.elvavik.android.http.HttpPluginWeatherGet;

/**
 * Fetches weather plugin data for one area.
 */
public class PluginWeatherGetTask extends AsyncTask<Void, Void, PluginWeatherGetResult> {

  private int areaId;
  private OnAsyncTaskStateListener listener;

  public PluginWeatherGetTask(int areaId, OnAsyncTaskStateListener listener) {
    this.areaId = areaId;
    this.listener = listener;
  }

  @Override
  protected PluginWeatherGetResult doInBackground(Void... params) {
    PluginWeatherGetResult result = null;
    try {
      byte data[] = HttpPluginWeatherGet.getInstance().get(areaId);
      // A null response returns null at once, without reaching the parser.
      if (data == null)
        return null;
      String jsonResult = new String(data, "UTF-8");
      System.out.println(jsonResult);
      result = new Gson().fromJson(jsonResult, PluginWeatherGetResult.class);
    } catch (Exception e) {
      // Decoding or parsing failures are printed and also leave the result null.
      e.printStackTrace();
    }
    return result;
  }

  @Override
  protected void onPostExecute(PluginWeatherGetResult result) {
    // Called on the main thread with the parsed result or null.
    if (listener != null)
      listener.onResult(result, isCancelled());
  }

}
