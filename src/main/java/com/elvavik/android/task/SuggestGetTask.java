/*
 * Fetches suggestions for a query string on a background thread of android.os.AsyncTask and parses
 * the UTF-8 JSON reply with Gson into a SuggestResult for the listener.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.SuggestResult;
import com.elvavik.android.http.HttpSuggestGet;

public class SuggestGetTask extends AsyncTask<Void, Void, SuggestResult> {
  private String query;
  private OnAsyncTaskStateListener listener;

  public SuggestGetTask(String query, OnAsyncTaskStateListener listener) {
    this.query = query;
    this.listener = listener;
  }

  @Override
  protected SuggestResult doInBackground(Void... params) {
    SuggestResult result = null;
    try {
      byte data[] = HttpSuggestGet.getInstance().get(query);
      String jsonResult = new String(data, "UTF-8");
      result = new Gson().fromJson(jsonResult, SuggestResult.class);
    } catch (Exception e) {
      // Any exception from the request, decoding or parsing is printed, and the listener then
      // receives null.
      e.printStackTrace();
    }
    return result;
  }

  @Override
  protected void onPostExecute(SuggestResult result) {
    if (listener != null)
      listener.onResult(result, isCancelled());
  }

}
