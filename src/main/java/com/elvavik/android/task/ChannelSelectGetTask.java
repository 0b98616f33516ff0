package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.entity.ChannelGetResult;
import com.elvavik.android.http.HttpChannelSelectListGet;

/**
 * Loads one page of selected channels of the given type. Any failure yields null.
 */
public class ChannelSelectGetTask extends AsyncTask<Void, Void, ChannelGetResult> {

    private int channelType, page;
    private OnAsyncTaskStateListener listener;

    public ChannelSelectGetTask(int channelType, int page,
            OnAsyncTaskStateListener listener) {
        this.channelType = channelType;
        this.page = page;
        this.listener = listener;
    }

    @Override
    protected ChannelGetResult doInBackground(Void... params) {
        ChannelGetResult result = null;
        try {
            byte[] data = HttpChannelSelectListGet.getInstance().get(channelType,
                    page);
            if (data != null) {
                String json = new String(data, "UTF-8");
                System.out.println(json);
                result = new Gson().fromJson(json, ChannelGetResult.class);
                // Runs only after a successful parse. A thrown exception is caught and leaves
                // result null.
                result.checkChannels();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ChannelGetResult result) {
        if (listener != null) {
            // The listener gets null on any failure and must check for it.
            listener.onResult(result, isCancelled());
        }
    }

}
