/*
 * Keeps a paged list filled by offset. Each successful response appends its items and advances the
 * offset by the number of items received. Whether another page exists is decided by comparing that
 * count with the page size. Refresh and load-more share one callback, and the inherited
 * mIsRefreshData flag decides whether the list is cleared and the counters reset first. getOffset
 * reports how many items have been loaded since the last refresh, and handlerDataBeforeAdd lets
 * subclasses adjust a batch before it enters the list.
 */
package com.lansabex.android.sdk.core.framework;

import android.content.Context;

import com.lansabex.android.sdk.lib.request.DataListResult;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedDataRequestByOffsetAdapter<DATA, DATA_RESULT extends DataListResult<DATA>>
        extends PagedDataRequestAdapter<DATA, DATA_RESULT, DATA, DATA_RESULT> {

    /**
     * Count of items loaded since the last refresh. It starts at 0 whichever constructor is used.
     */
    private int mOffset = 0;
    /**
     * Stays true until a successful response returns fewer items than a page.
     */
    private boolean mHasMoreData = true;
    /**
     * Counts only non-empty batches added since the last refresh.
     */
    private int mPageCount = 0;

    public PagedDataRequestByOffsetAdapter(Context context) {
        super(context);
    }

    /**
     * The offset argument goes to the superclass only; mOffset here still starts at 0.
     */
    public PagedDataRequestByOffsetAdapter(Context context, int offset) {
        super(context, offset);
    }

    @Override
    protected RequestExecutorCallback<DATA_RESULT> onCreateRefreshExecutorCallback(
            final RequestListener requestListener) {
        return new RequestExecutorCallback<DATA_RESULT>() {
            @Override
            public void onRequestCallback(DATA_RESULT dataResult) {
                // Runs before the result is inspected, so the refresh-finished event fires on
                // failure too.
                onRefreshFinishedEvent();
                final ArrayList<DATA> result = dataResult.getDataList();
                if (dataResult.isSuccess()) {
                    // A null list counts as zero items. The request still reports success, and the
                    // list is notified only when its contents change.
                    final int resultCount = result != null ? result.size() : 0;
                    mOffset += resultCount;
                    // With a page size of 20, a batch of 20 gives true, while a batch of 7 or an
                    // empty batch gives false.
                    mHasMoreData = checkHasMoreDataWhenGotData(resultCount, mDataCountPerPage);
                    if (mIsRefreshData) {
                        mDataList.clear();
                        mPageCount = 0;
                        // On refresh the offset restarts from this batch alone: a previous offset
                        // of 40 plus a fresh batch of 20 ends at 20, not 60.
                        mOffset = resultCount;
                        if (resultCount == 0) {
                            // An empty refresh still empties the list, so it must notify here;
                            // non-empty batches notify below.
                            notifyDataSetChanged();
                        }
                    }
                    if (resultCount > 0) {
                        handlerDataBeforeAdd(result);
                        mPageCount++;
                        addAll(result);
                        notifyDataSetChanged();
                    }
                    safeInvokeOnRequestSuccess(requestListener, dataResult);
                } else {
                    safeInvokeOnRequestFail(requestListener, dataResult);
                }
            }
        };
    }

    protected boolean checkHasMoreDataWhenGotData(int resultCount, int dataCountPerPage) {
        return resultCount >= dataCountPerPage;
    }

    protected void addAll(List<DATA> dataList) {
        mDataList.addAll(dataList);
    }

    /**
     * 从网络获取数据后，存入内存列表前的数据处理.
     *
     * @param dataResult 获取到的数据
     */
    protected void handlerDataBeforeAdd(ArrayList<DATA> dataResult) {
    }

    @Override
    protected RequestExecutorCallback<DATA_RESULT> onCreateRequestMoreExecutorCallback(
            RequestListener requestListener) {
        // Load-more reuses the refresh callback; mIsRefreshData alone decides between replacing
        // and appending.
        return onCreateRefreshExecutorCallback(requestListener);
    }

    @Override
    public boolean hasMoreData() {
        return mHasMoreData;
    }

    @Override
    protected boolean checkHasMoreData() {
        return hasMoreData();
    }

    /**
     * 获取列表数据起始位置.
     *
     * @return 起始位置
     */
    public int getOffset() {
        return mOffset;
    }

    /**
     * 获取已获取的页数.
     * @return 页数
     */
    public int getPageCount(){
        return mPageCount;
    }
}
