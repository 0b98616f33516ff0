/*
 * Runs the plugin-list request on a background thread of android.os.AsyncTask, decodes the reply
 * as UTF-8 JSON and parses it with Gson. The result and the cancelled state then go to the
 * listener.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.PluginListGetResult;
import com.elvavik.android.http.HttpPluginListGet;

/**
 * Fetches the plugin list for the given plugin type.
 */
public class PluginListGetTask extends AsyncTask<Void, Void, PluginListGetResult> {

  private int pluginType;
  private OnAsyncTaskStateListener listener;

  public PluginListGetTask(int pluginType, OnAsyncTaskStateListener listener) {
    this.pluginType = pluginType;
    this.listener = listener;
  }

  @Override
  protected PluginListGetResult doInBackground(Void... params) {
    PluginListGetResult result = null;
    try {
      byte data[] = HttpPluginListGet.getInstance().get(pluginType);
      String jsonResult = new String(data, "UTF-8");
      System.out.println(jsonResult);
      // Any exception while requesting, decoding or parsing is printed, and result stays null.
      result = new Gson().fromJson(jsonResult, PluginListGetResult.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  protected void onPostExecute(PluginListGetResult result) {
    // Android's AsyncTask calls onPostExecute on the main thread, so the listener runs there.
    if (listener != null)
      listener.onResult(result, isCancelled());
  }

}
