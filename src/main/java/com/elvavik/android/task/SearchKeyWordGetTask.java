/*
 * Fetches the requested number of search keywords on android.os.AsyncTask and parses the UTF-8
 * JSON reply with Gson into a SearchKeyWordResult. The listener receives that object, or null when
 * there is no response or any step throws.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.SearchKeyWordResult;
import com.elvavik.android.http.HttpSearchKeyWordGet;

/**
 * Fetches the given count of search keywords.
 */
public class SearchKeyWordGetTask extends AsyncTask<Void, Void, SearchKeyWordResult> {

  private int count = 0;
  private OnAsyncTaskStateListener listener;

  public SearchKeyWordGetTask(int count, OnAsyncTaskStateListener listener) {
    this.count = count;
    this.listener = listener;
  }

  @Override
  protected SearchKeyWordResult doInBackground(Void... params) {
    try {
      byte data[] = HttpSearchKeyWordGet.getInstance().get(count);
      if (data != null) {
        String jsonResult = new String(data, "UTF-8");
        System.out.println(jsonResult);
        return new Gson().fromJson(jsonResult, SearchKeyWordResult.class);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  protected void onPostExecute(SearchKeyWordResult result) {
    // Android's AsyncTask runs this on the main thread.
    if (listener != null)
      listener.onResult(result, isCancelled());
  }

}
