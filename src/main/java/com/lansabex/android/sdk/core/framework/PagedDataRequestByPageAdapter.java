/*
 * Keeps a paged list filled by page number. A successful non-empty response replaces the list on
 * refresh or extends it otherwise. It then records the total page count from the result's Extra
 * and derives the next page number from the list size. Refresh and load-more share one callback.
 * hasMoreData compares the next page with the total, and getRequestPage supplies the page to ask
 * for next.
 */
package com.lansabex.android.sdk.core.framework;

import android.content.Context;

import com.lansabex.android.sdk.lib.request.Extra;
import com.lansabex.android.sdk.lib.request.ExtraDataListResult;

import java.util.ArrayList;

public abstract class PagedDataRequestByPageAdapter<DATA, DATA_RESULT extends ExtraDataListResult<DATA>>
        extends PagedDataRequestAdapter<DATA, DATA_RESULT, DATA, DATA_RESULT> {

    /**
     * Stays 0 until a response carries an Extra, so hasMoreData is false before then (1 <= 0).
     */
    private int mAllPage = 0;
    private int mNextPage = 1;

    public PagedDataRequestByPageAdapter(Context context) {
        super(context);
    }

    public PagedDataRequestByPageAdapter(Context context, int firstPage) {
        super(context, firstPage);
    }

    @Override
    protected RequestExecutorCallback<DATA_RESULT> onCreateRefreshExecutorCallback(
            final RequestListener listener) {
        return new RequestExecutorCallback<DATA_RESULT>() {

            @Override
            public void onRequestCallback(final DATA_RESULT result) {
                onRefreshFinishedEvent();
                final boolean success = result.isSuccess();
                final ArrayList<DATA> itemList = result.getDataList();
                // A successful response with a null or empty list is reported as a failure, and
                // the list is left unchanged.
                if (success && itemList != null && !itemList.isEmpty()) {
                    if (mIsRefreshData) {
                        mDataList.clear();
                    }
                    mDataList.addAll(itemList);
                    final Extra extra = result.getExtra();
                    if (extra != null) {
                        // Without an Extra, the previously recorded total is kept.
                        mAllPage = extra.getAllPage();
                    }
                    final int listSize = mDataList.size();
                    // With 10 per page, 30 items give 30/10+1 = 4; 25 items give 25/10+1 = 3, and
                    // the remainder of 5 raises that to 4.
                    mNextPage = listSize / mDataCountPerPage + 1;
                    if (listSize % mDataCountPerPage != 0) {
                        ++mNextPage;
                    }
                    notifyDataSetChanged();
                    safeInvokeOnRequestSuccess(listener, result);
                } else {
                    safeInvokeOnRequestFail(listener, result);
                }

            }

        };
    }

    @Override
    protected RequestExecutorCallback<DATA_RESULT> onCreateRequestMoreExecutorCallback(
            RequestListener listener) {
        return onCreateRefreshExecutorCallback(listener);
    }

    @Override
    public boolean hasMoreData() {
        return mNextPage <= mAllPage;
    }

    @Override
    protected boolean checkHasMoreData() {
        return hasMoreData();
    }

    protected int getRequestPage() {
        return mNextPage;
    }
}
