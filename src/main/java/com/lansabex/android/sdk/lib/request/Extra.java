/*
 * Holds the metadata a result carries under "extra": page size, current page, total pages, a
 * version value with no fixed type, and an update flag kept as a string. Equality and hashing use
 * only the three page counters. Two instances that differ only in version or update flag are
 * therefore equal and hash alike.
 */
package com.lansabex.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 请求结果中的额外数据
 */
public class Extra implements Serializable {
    @SerializedName("size")
    private int mItemsPerPage;

    @SerializedName("curr_page")
    private int mCurrPage;

    @SerializedName("all_page")
    private int mAllPage;

    @SerializedName("version")
    private Object mVersion;

    @SerializedName("is_update")
    private String mIsUpdateMandatory = "";

    public String getIsUpdateMandatory() {
        return mIsUpdateMandatory;
    }

    public int getAllPage() {
        return mAllPage;
    }

    public int getCurrPage() {
        return mCurrPage;
    }

    public int getItemsPerPage() {
        return mItemsPerPage;
    }

    public Object getVersion() {
        return mVersion;
    }

    @Override
    public boolean equals(Object o) {
        // Starts as true so that comparing an object with itself returns equal at once. A null
        // argument, a different runtime class or any differing counter sets it to false.
        boolean result = true;
        if (this != o) {
            if (o != null && getClass() == o.getClass()) {
                Extra extra = (Extra) o;
                if (mAllPage != extra.mAllPage) {
                    result = false;
                }
                else if (mCurrPage != extra.mCurrPage) {
                    result = false;
                }
                else if (mItemsPerPage != extra.mItemsPerPage) {
                    result = false;
                }
            }
            else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = mAllPage;
        // Uses the same 31-multiplier chain over the fields that equals compares. For example, all
        // 2, curr 1 and size 20 give (2*31+1)*31+20 = 1973.
        result = 31 * result + mCurrPage;
        result = 31 * result + mItemsPerPage;
        return result;
    }
}
