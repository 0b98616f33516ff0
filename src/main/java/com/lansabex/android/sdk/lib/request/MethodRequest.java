/*
 * Base for requests that carry a method string besides the result class and URL given to Request.
 * Subclasses read it back through getMethod.
 */
package com.lansabex.android.sdk.lib.request;

public abstract class MethodRequest<R extends BaseResult> extends com.lansabex.android.sdk.lib.request.Request<R> {
    private String mMethod;

    public MethodRequest(Class<R> clazz, String url, String method) {
        super(clazz, url);
        mMethod = method;
    }

    public String getMethod() {
        return mMethod;
    }
}
