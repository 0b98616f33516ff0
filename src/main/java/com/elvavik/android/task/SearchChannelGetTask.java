/*
 * Runs a channel search on a background thread of android.os.AsyncTask, parses the UTF-8 JSON
 * reply into a ChannelGetResult, and calls setSearchChannelArraylist on it before the listener
 * receives it.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.ChannelGetResult;
import com.elvavik.android.http.HttpSearchChannelGet;

/**
 * Searches channels by keyword, with the given result size and search type.
 */
public class SearchChannelGetTask extends AsyncTask<Void, Void, ChannelGetResult> {
  private int size = 0;
  private String keyword = "";
  private int searchType = 1;
  private OnAsyncTaskStateListener listener;

  public SearchChannelGetTask(int size, String keyword, int searchType,
      OnAsyncTaskStateListener listener) {
    this.size = size;
    this.keyword = keyword;
    this.searchType = searchType;
    this.listener = listener;
  }

  @Override
  protected ChannelGetResult doInBackground(Void... params) {
    ChannelGetResult result = null;
    try {
      byte data[] = HttpSearchChannelGet.getInstance().get(size, keyword, searchType);
      // A null response leaves result null.
      if (data != null) {
        String jsonResult = new String(data, "UTF-8");
        System.out.println(jsonResult);
        result = new Gson().fromJson(jsonResult, ChannelGetResult.class);
        result.setSearchChannelArraylist();
      }
    } catch (Exception e) {
      // If a failure comes after result was assigned, for example inside
      // setSearchChannelArraylist, the parsed object is still returned; if the failure comes
      // earlier, result stays null.
      e.printStackTrace();
    }
    return result;
  }

  @Override
  protected void onPostExecute(ChannelGetResult result) {
    // The listener is called on the main thread together with the cancelled flag.
    if (listener != null)
      listener.onResult(result, isCancelled());
  }

}
