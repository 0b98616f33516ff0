/*
 * Mutable holder that the HTTP client fills with the response body and status; the status starts
 * at 200 and the body stays null until setContext is called.
 */
package com.elvavik.android.http;

public class DefaultResponsePackage implements ResponsePackage {
    private byte[] contextData = null;
    private int statusCode = 200;

    @Override
    public void setContext(byte[] data) {
        this.contextData = data;
    }

    @Override
    public byte[] getContextData() {
        return contextData;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
