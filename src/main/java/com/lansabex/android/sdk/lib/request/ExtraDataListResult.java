/*
 * Adds the "extra" paging metadata to a data list result. It starts from an empty Extra, so
 * getExtra has a value when the key is absent.
 */
package com.lansabex.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

public class ExtraDataListResult<D> extends DataListResult<D> {
    @SerializedName("extra")
    private Extra mExtra = new Extra();

    public Extra getExtra() {
        return mExtra;
    }
}
