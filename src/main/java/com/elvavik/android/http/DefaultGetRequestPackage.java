/*
 * Partial RequestPackage for GET calls: it fixes the method to "GET" and the content type to
 * "text/html", and returns whatever query string was last given to setRequestParams, or null
 * before any call.
 */
package com.elvavik.android.http;

import org.apache.http.HttpEntity;

public abstract class DefaultGetRequestPackage implements RequestPackage {
    private String requestParams;

    public void setRequestParams(String params)
    {
        requestParams = params;
    }

    @Override
    public String getGetRequestParams() {
        return requestParams;
    }

    @Override
    public String getRequestType() {
        return "GET";
    }

    @Override
    public abstract String getUrl();

    @Override
    public abstract HttpEntity getPostRequestEntity();

    @Override
    public String getContentType() {
        return "text/html";
    }
}
