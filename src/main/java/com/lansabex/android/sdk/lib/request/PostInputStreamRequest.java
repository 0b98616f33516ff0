/*
 * Uploads an InputStream by POST, with the stream supplied through setInputStream. Headers, params
 * and options passed to the transport step are not used.
 */
package com.lansabex.android.sdk.lib.request;

import com.lansabex.android.sdk.lib.http.HttpRequest;

import java.io.InputStream;
import java.util.HashMap;

public class PostInputStreamRequest extends Request<BaseResult> {
    private InputStream mInputStreamToPost;

    public PostInputStreamRequest setInputStream(InputStream inputStream) {
        // The check is by reference, so passing the same stream object again does not call reset.
        if (mInputStreamToPost != inputStream) {
            mInputStreamToPost = inputStream;
            reset();
        }
        return this;
    }

    @Override
    protected HttpRequest.HttpRequestResult doHttpRequest(String url, HashMap<String, Object> headers,
                                                          HashMap<String, Object> params, HashMap<String, Object> options) {
        HttpRequest.HttpRequestResult result = HttpRequest.doPostStreamRequest(url, mInputStreamToPost);
        // The stream is cleared after one send. A later run passes null to doPostStreamRequest
        // unless setInputStream is called again.
        mInputStreamToPost = null;
        return result;
    }
}
