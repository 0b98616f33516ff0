/*
 * Receives a request's outcome, with a result of type R on success and on failure.
 */
package com.lansabex.android.sdk.lib.request;

public interface RequestCallback<R> {

    void onRequestSuccess(R result);

    void onRequestFailure(R result);
}
