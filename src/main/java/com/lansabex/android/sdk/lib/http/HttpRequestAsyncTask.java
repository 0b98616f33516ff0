/*
 * Runs one GET or POST through HttpRequest on a background thread and hands the body text or a
 * failure to a Callback on the main thread. doInBackground returns the body string only for status
 * 200 and returns null for any other status or a failed request; onPostExecute turns a non-null
 * value into onSuccess and null into onFailure, both with the caller's tag.
 */
package com.lansabex.android.sdk.lib.http;

import android.os.AsyncTask;

import com.lansabex.android.sdk.lib.http.HttpRequest.HttpRequestResult;
import com.lansabex.android.sdk.lib.http.HttpRequest.RequestMode;
import com.lansabex.android.sdk.lib.util.StringUtils;

import org.apache.http.HttpStatus;

import java.util.HashMap;

/**
 * Async execute the http-request.
*/

public class HttpRequestAsyncTask extends AsyncTask<Object, Object, Object> {

    public interface Callback {
        void onSuccess(Object tag, String result);

        void onFailure(Object tag);
    }

    /**
     * Passed back unchanged to both callback methods so the caller can tell concurrent requests
     * apart.
     */
    private Object mTag;

    private String mUrl;

    private RequestMode mRequestMode;

    private HashMap<String, Object> mHeader;

    private HashMap<String, Object> mParams;

    private Callback mCallback;
    /**
     *
     * @param url The url string of http request.
     * @param callback The callback after doing request.
     * @param tag The identifier.
     */
    public HttpRequestAsyncTask(Object tag, String url,
                                HashMap<String, Object> header,
                                final HashMap<String, Object> params,
                                Callback callback, RequestMode modeType) {
        super();
        // TODO: check url
        if (url == null)
            throw new IllegalArgumentException("Url must not be null!!");
        // The header and params maps are kept as given and read later on the background thread.
        mTag = tag;
        mUrl = url;
        mHeader = header;
        mParams = params;
        mRequestMode = modeType;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(Object result) {
        final Callback callback = mCallback;
        if (callback != null) {
            // Only strings reach here, because doInBackground returns either a body string or
            // null.
            if (result != null) // String type only. TODO: add general
            // implemention.
                callback.onSuccess(mTag, (String) result);
            else
                callback.onFailure(mTag);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        HttpRequestResult result;
        // Any mode other than GET, including null, falls through to the map-based POST.
        if (mRequestMode == RequestMode.REQUEST_MODE_GET)
            result = HttpRequest.doGetRequest(mUrl, mHeader, mParams);
        else
            result = HttpRequest.doPostRequest(mUrl, mHeader, mParams);
        if (result != null) {
            if (result.getResultCode() == HttpStatus.SC_OK) {
                return StringUtils.stringFromInputStream(result
                        .getContentInputStream());
            } else {
                // Non-200 responses are closed here because their body is never read.
                result.close();
            }
        }
        return null;
    }

}
