/*
 * Pages data by an id list. A refresh request fetches all ids into mIdList, then load-more
 * requests fetch the items for the next slice of up to mDataCountPerPage ids and append them to
 * mDataList. hasMoreData compares the two list sizes, and ids whose items never came back are
 * dropped from mIdList so the sizes stay comparable. Both lists can be saved on a new thread and
 * restored on a background task through subclass hooks, and addItem and removeItem change both
 * lists together.
 */
package com.lansabex.android.sdk.core.framework;

import android.content.Context;

import com.lansabex.android.sdk.lib.request.BaseResult;
import com.lansabex.android.sdk.lib.request.DataListResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class PagedDataRequestByIdListAdapter<DATA, DATA_RESULT extends DataListResult<DATA>, ID, ID_RESULT extends DataListResult<ID>> extends PagedDataRequestAdapter<DATA, DATA_RESULT, ID, ID_RESULT> {

    /**
     * All known ids in order; mDataList holds items for a leading part of it, which hasMoreData
     * and checkHasMoreData rely on.
     */
    private List<ID> mIdList = new ArrayList<ID>(DEFAULT_PAGE_SIZE);
    /**
     * Snapshot of the ids asked for by the load-more in flight; null until checkHasMoreData first
     * succeeds.
     */
    private List<ID> mRequestIdList;
    /**
     * Within this class it is taken only around the snapshot copy in checkHasMoreData.
     */
    protected final Object mLock = new Object();

    public PagedDataRequestByIdListAdapter(Context context, int dataCountPerPage) {
        super(context, dataCountPerPage);
    }

    /**
     * Inserts at the same index in both lists so positions stay aligned; a null data is rejected,
     * but a null id is not.
     */
    public void addItem(int location, ID id, DATA data) {
        if (data == null) {
            throw new IllegalArgumentException("object must not null");
        }

        mIdList.add(location, id);
        mDataList.add(location, data);
        this.notifyDataSetChanged();
    }

    /**
     * Removes the first equal element from each list by value, not by index.
     */
    public void removeItem(ID id, DATA data) {
        mIdList.remove(id);
        mDataList.remove(data);
        this.notifyDataSetChanged();
    }

    public PagedDataRequestByIdListAdapter(Context context) {
        this(context, DEFAULT_PAGE_SIZE);
    }

    @Override
    public void restoreData(final RequestListener requestListener) {
        cancelDataRequestTask();
        mWaitingRequestData = true;
        mRequestDataTask = new RequestTask(this);
        AbsRequestExecutor<Integer> executor = new AbsRequestExecutor<Integer>(new RequestExecutorCallback<Integer>() {
            @Override
            public void onRequestCallback(Integer resultCode) {
                mWaitingRequestData = false;
                if (resultCode < 0) {
                    safeInvokeOnRequestFail(requestListener, new BaseResult(0, "Failed to restore cache data"));
                } else {
                    PagedDataRequestByIdListAdapter.this.notifyDataSetChanged();
                    safeInvokeOnRequestSuccess(requestListener, new BaseResult(1, "Succeed to restore cache data"));
                }
            }
        }) {

            private Collection<ID> mRestoredIdList;
            private Collection<DATA> mRestoredDataList;

            @Override
            public Integer onExecute() {
                mRestoredIdList = onRestoreDataIdList();
                if (mRestoredIdList != null) {
                    mRestoredDataList = onRestoreDataList();
                    return mRestoredIdList.size();
                } else {
                    return -1;
                }
            }

            @Override
            public void doCallback() {
                // Data is replaced only when ids were restored. If there are ids but no data,
                // mDataList stays empty, so load-more fetches items for all of them.
                if (mRestoredIdList != null && mRestoredIdList.size() > 0) {
                    PagedDataRequestByIdListAdapter.this.mIdList.clear();
                    mDataList.clear();
                    PagedDataRequestByIdListAdapter.this.mIdList.addAll(mRestoredIdList);
                    if (mRestoredDataList != null && mRestoredDataList.size() > 0) {
                        mDataList.addAll(mRestoredDataList);
                    }
                }
                super.doCallback();
            }
        };
        mRequestDataTask.execute(executor);
    }

    @Override
    public void saveData() {
        // The live lists themselves, not copies, go to onSaveDataAsync on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                onSaveDataAsync(mIdList, mDataList);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        saveData();
        super.onDestroy();
    }

    @Override
    protected RequestExecutorCallback<ID_RESULT> onCreateRefreshExecutorCallback(final RequestListener requestListener) {
        return new RequestExecutorCallback<ID_RESULT>() {
            @Override
            public void onRequestCallback(ID_RESULT result) {
                // Clears both waiting flags first, so the forced requestMore below passes
                // checkHasMoreData's waiting check.
                onRefreshFinishedEvent();
                if (result.isSuccess()) {
                    // Ids are cleared before the null check, so a null list leaves no ids. An
                    // empty list also empties mDataList and reports success.
                    mIdList.clear();
                    List<ID> idList = result.getDataList();
                    if (idList == null) {
                        safeInvokeOnRequestFail(requestListener, result);
                    } else if (idList.isEmpty()) {
                        mDataList.clear();
                        PagedDataRequestByIdListAdapter.this.notifyDataSetChanged();
                        safeInvokeOnRequestSuccess(requestListener, result);
                    } else {
                        mIdList.addAll(idList);
                        // This forced load-more runs with mIsRefreshData true, so its page starts
                        // at index 0 and its callback clears mDataList before adding.
                        requestMore(requestListener, true);
                    }
                } else {
                    safeInvokeOnRequestFail(requestListener, result);
                }
            }
        };
    }

    @Override
    protected RequestExecutorCallback<DATA_RESULT> onCreateRequestMoreExecutorCallback(final RequestListener requestListener) {
        return new RequestExecutorCallback<DATA_RESULT>() {
            @Override
            public void onRequestCallback(DATA_RESULT result) {
                if (result.isSuccess()) {
                    // After a refresh, the old rows are cleared only now, so they stay visible
                    // until the first page arrives.
                    if (mIsRefreshData) {
                        mDataList.clear();
                    }

                    List<DATA> dataList = result.getDataList();
                    int resultDataSize;
                    // A subclass may filter or replace the items; a null return keeps the original
                    // list.
                    List<DATA> tempDataList = onProcessRequestMoreFinishedEvent(dataList);
                    if (tempDataList != null) {
                        dataList = tempDataList;
                    }
                    resultDataSize = dataList != null ? dataList.size() : 0;
                    if (resultDataSize > 0) {
                        mDataList.addAll(dataList);
                    }
                    // Example: 50 ids are requested and 48 items come back; getNoReturnedIds picks
                    // the 2 missing ids, and removing them stops hasMoreData from counting them.
                    // If nothing comes back, every requested id is removed.
                    if (mRequestIdList.size() != resultDataSize) {
                        // mRequestIdList is a copy of the ids this request asked for, taken in
                        // checkHasMoreData, so addItem and removeItem meanwhile don't disturb it.
                        List<ID> idList = new ArrayList<ID>(mRequestIdList);
                        if(resultDataSize > 0) {
                            idList = getNoReturnedIds(dataList, idList);
                        }
                        mIdList.removeAll(idList);
                    }
                    PagedDataRequestByIdListAdapter.this.notifyDataSetChanged();
                    safeInvokeOnRequestSuccess(requestListener, result);
                } else {
                    safeInvokeOnRequestFail(requestListener, result);
                }
                // Cleared last, on success and on failure alike.
                onRequestMoreFinishedEvent();
            }
        };
    }

    protected List<DATA> onProcessRequestMoreFinishedEvent(List<DATA> listData) {
        return listData;
    }

    @Override
    public boolean hasMoreData() {
        return mDataList.size() < mIdList.size();
    }

    @Override
    protected boolean checkHasMoreData() {
        // After a refresh the slice starts at 0; otherwise it starts after the loaded rows.
        // Example: 120 ids, 100 rows and a page size of 50 give the slice 100 to 120.
        int startIndex = mIsRefreshData ? 0 : mDataList.size();
        int endIndex = Math.min(startIndex + mDataCountPerPage, mIdList.size());

        // startIndex < endIndex fails once every id has its row or the id list is empty.
        boolean isHasMoreData = startIndex <= mDataList.size() && !mWaitingRequestData && startIndex < endIndex;
        if (isHasMoreData) {
            synchronized (mLock) {
                // Copied, so later changes to mIdList don't show through the subList view.
                this.mRequestIdList = new ArrayList<ID>(mIdList.subList(startIndex, endIndex));
            }
        }

        return isHasMoreData;
    }

    protected List<ID> getRequestIdList() {
        return mRequestIdList;
    }

    protected void onSaveDataAsync(List<ID> idList, List<DATA> dataList) {

    }

    protected Collection<ID> onRestoreDataIdList() {
        return null;
    }

    protected Collection<DATA> onRestoreDataList() {
        return null;
    }

    public int getIdCount() {
        return mIdList.size();
    }

    protected List<ID> getIdList() {
        return mIdList;
    }

    /**
     * Returns those requested ids whose items are missing from the returned list; the callback
     * removes them from mIdList.
     */
    protected abstract List<ID> getNoReturnedIds(List<DATA> list, List<ID> requestIdList);
}
