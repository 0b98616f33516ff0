/*
 * Holds a list read from the "data" JSON key, on top of the fields from BaseResult. The list
 * starts empty, so a result without a "data" entry reports empty.
 */
package com.lansabex.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DataListResult<D> extends BaseResult {
    @SerializedName("data")
    private ArrayList<D> mDataList = new ArrayList<D>();
    public ArrayList<D> getDataList() {
        return mDataList;
    }
    public boolean isDataListEmpty() {
        return mDataList.size() == 0;
    }
}
