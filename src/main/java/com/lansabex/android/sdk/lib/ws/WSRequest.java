/*
 * Describes one call made over a WebSocket: callers set path, method, access token and arguments,
 * then execute(callback) stores the callback and passes the request to the WSRequestManager
 * singleton. The manager serializes it with buildJsonReqeust, sends it, and matches the reply by
 * request id. That id is also the sole basis of equals and hashCode. Synchronous execute, headers,
 * body arguments and doHttpRequest throw UnsupportedOperationException.
 */
package com.lansabex.android.sdk.lib.ws;

import com.lansabex.android.sdk.lib.http.HttpRequest;
import com.lansabex.android.sdk.lib.request.BaseResult;
import com.lansabex.android.sdk.lib.request.Request;
import com.lansabex.android.sdk.lib.request.RequestCallback;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WSRequest<R extends BaseResult> extends Request<R> {

    private static final String LOG_TAG = WSRequest.class.getSimpleName();
    
    /**
     * Reserved JSON keys that buildJsonReqeust writes after the caller's arguments; the manager
     * reads request_id back from each reply.
     */
    static final String KEY_REQUEST_ID = "request_id";
    static final String KEY_ACCESS_TOKEN = "access_token";
    static final String KEY_PATH = "path";
    static final String KEY_METHOD = "method";
    
    private String mPath;
    private String mMethod;
    private String mAccessToken;
    private String mUrl;
    private String mReqId;
    private Class<R> mResultClass;
    private HashMap<String, Object> mArguments = new HashMap<String, Object>();
    private RequestCallback<R> mRequestCallback;
    
    /**
     * Each instance gets a fresh random UUID as its request id, which pairs the server reply with
     * this request.
     */
    public WSRequest(Class<R> resultClass, String url, String method) {
        super(resultClass, url);
        this.mUrl = url;
        mReqId = UUID.randomUUID().toString();
        mResultClass = resultClass;
        this.mMethod = method;
    }
    
    public void setPath(String path) {
        if(path == null) {
            throw new IllegalArgumentException("请输入正确的path, 不能为null");
        }
        mPath = path;
    }
    
    public void setMethod(String method) {
        if(method == null) {
            throw new IllegalArgumentException("请输入正确的method, 不能为null");
        }
        mMethod = method;
    }
    
    public void setAccessToken(String accessToken) {
        if(accessToken == null) {
            throw new IllegalArgumentException("请输入正确的accessToken, 不能为null");
        }
        mAccessToken = accessToken;
    }
    
    @Override
    public Request<R> addArgument(String key, Object value) {
        if(key == null) {
            throw new IllegalArgumentException("key不能为null");
        } else if(key.equals(KEY_PATH)) {
            throw new IllegalArgumentException("key不能为" + KEY_PATH + ", 如需设置" + KEY_PATH + ",请用setPath()方法");
        } else if(key.equals(KEY_METHOD)) {
            throw new IllegalArgumentException("key不能为" + KEY_METHOD + ", 如需设置" + KEY_METHOD +",请用setMethod()方法");
        } else {
            mArguments.put(key, value);
            return this;
        }
    }

    @Override
    public Request<R> addHeader(String key, Object value) {
        throw new UnsupportedOperationException();
    }

    
    /* (non-Javadoc)
     * @see com.lansabex.android.sdk.lib.request.Request#addBodyArgument(java.lang.String, java.lang.Object)
     */
    @Override
    public Request<R> addBodyArgument(String key, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public R execute() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void execute(RequestCallback<R> callback) {
        this.mRequestCallback = callback;
        try {
            WSRequestManager.getInstance().execute(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected HttpRequest.HttpRequestResult doHttpRequest(String url, HashMap<String, Object> args,
            HashMap<String, Object> headers, HashMap<String, Object> reqData) {
        throw new UnsupportedOperationException();
    }
    
    String buildJsonReqeust() throws JSONException {
        JSONObject json = new JSONObject();
        Iterator<String> ite = mArguments.keySet().iterator();
        String key;
        while(ite.hasNext()) {
            key = ite.next();
            json.put(key, mArguments.get(key));
        }
        json.put(KEY_ACCESS_TOKEN, mAccessToken);
        json.put(KEY_REQUEST_ID, mReqId);
        json.put(KEY_METHOD, mMethod);
        try {
            json.put(KEY_PATH, mPath != null ? mPath : new URI(getUrl()).getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        String result;
        try {
            result = buildJsonReqeust();
        } catch (JSONException e) {
            e.printStackTrace();
            result = mReqId;
        }
        return result;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mReqId == null) ? 0 : mReqId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        WSRequest other = (WSRequest) obj;
        if (mReqId == null) {
            if (other.mReqId != null)
                return false;
        } else if (!mReqId.equals(other.mReqId))
            return false;
        return true;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    public String getReqId() {
        return mReqId;
    }

    public Class<R> getResultClass() {
        return mResultClass;
    }

    public RequestCallback<R> getRequestCallback() {
        return mRequestCallback;
    }
}
