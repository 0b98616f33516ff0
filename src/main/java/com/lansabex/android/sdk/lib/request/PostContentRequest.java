/*
 * Sends a stored string body by POST in place of the base request's own transport step.
 */
package com.lansabex.android.sdk.lib.request;

import com.lansabex.android.sdk.lib.http.HttpRequest;
import com.lansabex.android.sdk.lib.util.StringUtils;

import java.util.HashMap;

public class  PostContentRequest<R extends BaseResult> extends Request<R> {
    private String mContentToPost;

    public PostContentRequest(Class<R> clazz, String url, String contentToPost) {
        super(clazz, url);
        mContentToPost = contentToPost;
    }

    public PostContentRequest setPostContent(String content) {
        if (!StringUtils.equal(mContentToPost, content)) {
            mContentToPost = content;
            // Only a changed body triggers reset. Setting equal content again keeps the current
            // state, and StringUtils.equal decides what counts as equal.
            reset();
        }
        return this;
    }

    @Override
    protected HttpRequest.HttpRequestResult doHttpRequest(String url, HashMap<String, Object> headers,
                                                          HashMap<String, Object> params, HashMap<String, Object> options) {
        // Params and options are ignored here. Only the URL, the headers and the stored body reach
        // the POST.
        return HttpRequest.doPostRequest(url, headers, mContentToPost);
    }
}
