package com.lansabex.android.sdk.lib.request;

import android.os.AsyncTask;

import com.lansabex.android.sdk.lib.http.HttpRequest;
import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;

import org.apache.http.HttpStatus;

import java.util.HashMap;

/**
 * A request whose JSON response is read into the result class R. The result is kept, so execute
 * asks the server again only after reset.
 */
public abstract class Request<R extends BaseResult> {
    /** the result of a request that got no usable response */
    public static final int CODE_NETWORK_ERROR = -1;

    private Class<R> mResultClass;
    private String mUrl;
    private HashMap<String, Object> mHeaders = new HashMap<String, Object>();
    private HashMap<String, Object> mArguments = new HashMap<String, Object>();
    private HashMap<String, Object> mBodyArguments = new HashMap<String, Object>();
    private R mResult;

    @SuppressWarnings("unchecked")
    public Request() {
        this((Class<R>) BaseResult.class, null);
    }

    public Request(Class<R> resultClass, String url) {
        mResultClass = resultClass;
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public Request<R> addArgument(String key, Object value) {
        mArguments.put(key, value);
        reset();
        return this;
    }

    public Request<R> addBodyArgument(String key, Object value) {
        mBodyArguments.put(key, value);
        reset();
        return this;
    }

    public Request<R> addHeader(String key, Object value) {
        mHeaders.put(key, value);
        reset();
        return this;
    }

    /**
     * Drops the kept result, so the next execute sends the request again.
     */
    public void reset() {
        mResult = null;
    }

    /**
     * Runs on the calling thread. A failed request gives a result with code CODE_NETWORK_ERROR.
     */
    public R execute() {
        if (mResult == null) {
            R result = null;
            HttpRequest.HttpRequestResult httpResult = doHttpRequest(getUrl(), mHeaders, mArguments, mBodyArguments);
            if (httpResult != null) {
                if (httpResult.getResultCode() == HttpStatus.SC_OK) {
                    try {
                        result = JSONUtils.fromJsonString(
                                StringUtils.stringFromInputStream(httpResult.getContentInputStream()), mResultClass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    httpResult.close();
                }
            }
            if (result == null) {
                result = newErrorResult();
            }
            mResult = result;
        }
        return mResult;
    }

    /**
     * Runs the request on a background thread; the callback is called on the main thread.
     */
    public void execute(final RequestCallback<R> callback) {
        new AsyncTask<Void, Void, R>() {
            @Override
            protected R doInBackground(Void... params) {
                return Request.this.execute();
            }

            @Override
            protected void onPostExecute(R result) {
                if (result.isSuccess()) {
                    callback.onRequestSuccess(result);
                } else {
                    callback.onRequestFailure(result);
                }
            }
        }.execute();
    }

    /**
     * Sends a GET with the arguments as its query.
     */
    protected HttpRequest.HttpRequestResult doHttpRequest(String url, HashMap<String, Object> headers,
                                                          HashMap<String, Object> arguments,
                                                          HashMap<String, Object> bodyArguments) {
        return HttpRequest.doGetRequest(url, headers, arguments);
    }

    private R newErrorResult() {
        try {
            R result = mResultClass.newInstance();
            result.setCode(CODE_NETWORK_ERROR);
            result.setMessage("network error");
            return result;
        } catch (Exception e) {
            throw new IllegalStateException(mResultClass + " needs a public no-argument constructor", e);
        }
    }
}
