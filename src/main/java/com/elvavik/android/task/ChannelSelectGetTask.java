/*
 * Fetches one page of selected channels off the main thread, decodes the response bytes as UTF-8
 * JSON into a ChannelGetResult, then hands that result and the task's cancelled flag to the
 * listener on the UI thread.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.ChannelGetResult;
import com.elvavik.android.http.HttpChannelSelectListGet;

/**
 * Loads one page of selected channels. Any failure yields null.
 */
public class ChannelSelectGetTask extends AsyncTask<Void, Void, ChannelGetResult> {

    /**
     * Passed unchanged to the HTTP request, which picks the page.
     */
    private int pageSize, page;
    private OnAsyncTaskStateListener listener;

    public ChannelSelectGetTask(int pageSize, int page,
            OnAsyncTaskStateListener listener) {
        this.pageSize = pageSize;
        this.page = page;
        this.listener = listener;
    }

    @Override
    protected ChannelGetResult doInBackground(Void... params) {
        ChannelGetResult result = null;
        try {
            byte[] data = HttpChannelSelectListGet.getInstance().get(pageSize,
                    page);
            // With no response bytes, parsing is skipped and the result stays null.
            if (data != null) {
                String json = new String(data, "UTF-8");
                System.out.println(json);
                result = new Gson().fromJson(json, ChannelGetResult.class);
                result.checkChannels();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ChannelGetResult result) {
        // With no listener, the loaded result is simply dropped.
        if (listener != null) {
            listener.onResult(result, isCancelled());
        }
    }

}
