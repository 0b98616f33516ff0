/*
 * Keeps a time cursor for paging by time: before each batch is added, the cursor is set from the
 * last item's time minus a small margin, and the batch may then be reversed. When reversal is on,
 * batches are also inserted at the front of the list instead of appended. A refresh zeroes the
 * cursor before running the inherited refresh.
 */
package com.lansabex.android.sdk.core.framework;

import android.content.Context;

import com.lansabex.android.sdk.lib.request.DataListResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PageDataRequestByTimeAdapter<DATA, DATA_RESULT extends DataListResult<DATA>>
        extends PagedDataRequestByOffsetAdapter<DATA, DATA_RESULT> {

    private static final int DIFF_TIME = 1;

    private long mLastTime;

    public PageDataRequestByTimeAdapter(Context context, int dataCountPerPage) {
        super(context, dataCountPerPage);
    }

    public PageDataRequestByTimeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void handlerDataBeforeAdd(ArrayList<DATA> listData) {
        // The cursor is read before any reversal, so it comes from the last item in the order the
        // batch arrived.
        setLastTimeOffset(listData);

        if(isReverseDataList()) {
            Collections.reverse(listData);
        }
    }

    protected boolean isReverseDataList() {
        return false;
    }

    public long getLastTime() {
        return mLastTime;
    }

    protected void setLastTimeOffset(List<DATA> listData) {
        // Uses the last element's time minus diffTime(); for example, a last time of 1000 with the
        // default margin of 1 gives 999. An empty list makes get(-1) fail.
        mLastTime = getLastTimeByData(listData.get(listData.size() - 1)) - diffTime();
    }

    private void addFirstList(List<DATA> listData) {
        mDataList.addAll(0, listData);
    }

    @Override
    protected void addAll(List<DATA> listData) {
        if(isReverseDataList()) {
            // Reversed batches go to the front, so newer pages appear above older ones.
            addFirstList(listData);
        } else {
            super.addAll(listData);
        }
    }

    protected abstract long getLastTimeByData(DATA data);

    protected long diffTime() {
        return DIFF_TIME;
    }

    protected void reset() {
        mLastTime = 0;
    }

    @Override
    public boolean refresh(RequestListener listener) {
        // The cursor is zeroed before the inherited refresh runs, so any request built during that
        // call sees a cursor of 0.
        reset();
        return super.refresh(listener);
    }
}
