/*
 * Carries a single payload of type D, read from the "data" JSON key, alongside the fields
 * inherited from BaseResult.
 */
package com.lansabex.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

public class DataResult<D> extends BaseResult {
    @SerializedName("data")
    private D mData;

    public D getData() {
        return mData;
    }

    public void setData(D data) {
        mData = data;
    }
}
