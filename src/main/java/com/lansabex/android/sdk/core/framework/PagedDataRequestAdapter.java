/*
 * A list adapter that loads its rows in pages through background requests and tracks whether a
 * refresh or a load-more is in flight. refresh() and requestMore() each cancel the current task,
 * set the waiting flags, and run a RequestTask on a DataRequestExecutor built from a
 * subclass-supplied request and callback. The request runs on the task's background thread, and
 * its callback runs in onPostExecute only while mWaitingRequestData is still set. Subclasses
 * supply the requests, the callbacks that fill mDataList, the more-data checks and the row views,
 * and their callbacks clear the flags through onRefreshFinishedEvent and
 * onRequestMoreFinishedEvent.
 */
package com.lansabex.android.sdk.core.framework;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lansabex.android.sdk.lib.request.BaseResult;
import com.lansabex.android.sdk.lib.request.DataListResult;
import com.lansabex.android.sdk.lib.request.Request;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedDataRequestAdapter<MORE_DATA, MORE_DATA_RESULT extends DataListResult<MORE_DATA>, REFRESH_DATA, REFRESH_DATA_RESULT extends DataListResult<REFRESH_DATA>> extends BaseAdapter {

    protected static final int DEFAULT_PAGE_SIZE = 50;

    /**
     * Only the latest task is held; every new request cancels it first.
     */
    protected RequestTask mRequestDataTask;
    protected final int mDataCountPerPage;
    /**
     * Rows shown by the adapter; getCount, getItem and getView all read it, and subclass callbacks
     * fill it.
     */
    protected List<MORE_DATA> mDataList = new ArrayList<MORE_DATA>(DEFAULT_PAGE_SIZE);

    protected Context mContext;
    /**
     * True while any task is outstanding, a refresh included; onPostExecute drops results once
     * this is false.
     */
    protected boolean mWaitingRequestData = false;
    /**
     * Set only by refresh and cleared only by onRefreshFinishedEvent; a second refresh is refused
     * while it is true.
     */
    protected boolean mWaitingRefreshData = false;
    /**
     * Tells the load-more path whether it is fetching the first page after a refresh (true) or
     * appending (false).
     */
    protected boolean mIsRefreshData = false;

    /**
     * Counts reported failures since the last reported success; both are counted only when a
     * listener is given.
     */
    private int mNetworkUnavailableCount = 0;

    public PagedDataRequestAdapter(Context context, final int dataCountPerPage) {
        mContext = context;
        mDataCountPerPage = dataCountPerPage;
    }

    public PagedDataRequestAdapter(Context context) {
        this(context, DEFAULT_PAGE_SIZE);
    }

    public int getDataCountPerPage() {
        return mDataCountPerPage;
    }

    public boolean isWaitingRefreshData() {
        return mWaitingRefreshData;
    }

    public boolean isWaitingRequestData() {
        return mWaitingRequestData;
    }

    public boolean isWorking() {
        return isWaitingRefreshData() || isWaitingRequestData();
    }

    public void addNetworkUnavailableCount() {
        ++mNetworkUnavailableCount;
    }

    public void resetNetworkUnavailableCount() {
        mNetworkUnavailableCount = 0;
    }

    public boolean hasNetworkUnavailableCount() {
        return mNetworkUnavailableCount > 0;
    }

    public void restoreData(RequestListener requestListener) {

    }

    protected void saveData() {

    }

    /**
     * Clears both flags, because a refresh also holds the request flag.
     */
    protected void onRefreshFinishedEvent() {
        mWaitingRefreshData = false;
        mWaitingRequestData = false;
    }

    protected void onRequestMoreFinishedEvent() {
        mWaitingRequestData = false;
    }

    /**
     * Refused only while another refresh is pending; a pending load-more is cancelled and
     * replaced. Returns whether a request was started.
     */
    public boolean refresh(RequestListener requestListener) {
        boolean isRefreshData = false;
        if (!mWaitingRefreshData) {
            cancelDataRequestTask();
            mWaitingRequestData = true;
            mWaitingRefreshData = true;
            mIsRefreshData = true;
            mRequestDataTask = new RequestTask(this);
            DataRequestExecutor<REFRESH_DATA, REFRESH_DATA_RESULT> refreshExecutor
                    = new DataRequestExecutor<REFRESH_DATA, REFRESH_DATA_RESULT>(onCreateRefreshDataRequest(mContext),
                    onCreateRefreshExecutorCallback(requestListener));
            mRequestDataTask.execute(refreshExecutor);
            isRefreshData = true;
        }

        return isRefreshData;
    }

    protected abstract Request<REFRESH_DATA_RESULT> onCreateRefreshDataRequest(Context context);

    protected abstract RequestExecutorCallback<REFRESH_DATA_RESULT> onCreateRefreshExecutorCallback(RequestListener requestListener);

    public boolean requestMore(RequestListener requestListener) {
        return requestMore(requestListener, false);
    }

    /**
     * A forced call (isRefreshData true) skips the waiting and hasMoreData checks; a normal call
     * needs no request in flight and more data. checkHasMoreData then has the final say.
     */
    protected boolean requestMore(RequestListener requestListener, boolean isRefreshData) {
        boolean isRequestMore = false;
        if (isRefreshData || (!mWaitingRequestData && this.hasMoreData())) {
            // Set before checkHasMoreData, because the subclass check reads it to choose where the
            // next page starts.
            mIsRefreshData = isRefreshData;
            if (checkHasMoreData()) {
                cancelDataRequestTask();
                mWaitingRequestData = true;
                mRequestDataTask = new RequestTask(this);
                DataRequestExecutor<MORE_DATA, MORE_DATA_RESULT> moreExecutor
                        = new DataRequestExecutor<MORE_DATA, MORE_DATA_RESULT>(onCreateMoreDataRequest(mContext),
                        onCreateRequestMoreExecutorCallback(requestListener));
                mRequestDataTask.execute(moreExecutor);
                isRequestMore = true;
            }
        }
        return isRequestMore;
    }

    public abstract boolean hasMoreData();

    protected abstract boolean checkHasMoreData();

    protected abstract Request<MORE_DATA_RESULT> onCreateMoreDataRequest(Context context);

    protected abstract RequestExecutorCallback<MORE_DATA_RESULT> onCreateRequestMoreExecutorCallback(RequestListener requestListener);

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public MORE_DATA getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when rows are inserted or removed.
        return position;
    }

    public void onDestroy() {
        cancelDataRequestTask();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MORE_DATA data = mDataList.get(position);
        View dataView = convertView;
        // A recycled view is rebound as is; newView is called only when there is none to reuse.
        if (dataView == null) {
            dataView = newView(mContext, data, parent);
        }
        bindView(dataView, mContext, data);
        return dataView;
    }

    public abstract View newView(Context context, MORE_DATA data, ViewGroup parent);

    public abstract void bindView(View view, Context context, MORE_DATA data);

    /**
     * Also clears mWaitingRequestData, so a task that still finishes skips its callback in
     * onPostExecute.
     */
    protected void cancelDataRequestTask() {
        if (mRequestDataTask != null) {
            mRequestDataTask.cancel(true);
        }
        mWaitingRequestData = false;
    }

    /**
     * With a null listener nothing happens, and the failure counter is not reset either.
     */
    protected void safeInvokeOnRequestSuccess(final RequestListener requestListener, final BaseResult result) {
        if (requestListener != null) {
            resetNetworkUnavailableCount();
            requestListener.onRequestSuccess(result.getCode(), result.getMessage());
        }
    }

    /**
     * With a null listener the failure is not counted.
     */
    protected void safeInvokeOnRequestFail(final RequestListener requestListener, final BaseResult result) {
        if (requestListener != null) {
            addNetworkUnavailableCount();
            requestListener.onRequestFail(result.getCode(), result.getMessage());
        }
    }

    /**
     * Receives the code and message of the BaseResult that ended a request.
     */
    public interface RequestListener {
        void onRequestSuccess(final int resultCode, final String resultMessage);

        void onRequestFail(final int resultCode, final String resultMessage);
    }

    /**
     * Runs its request synchronously inside execute, on the task's background thread, and rejects
     * a null request at construction.
     */
    protected static final class DataRequestExecutor<M, E extends DataListResult<M>> extends AbsRequestExecutor<E> {
        private Request<E> mRequest;

        public DataRequestExecutor(Request<E> request, RequestExecutorCallback<E> requestCallback) {
            super(requestCallback);
            if (request == null) {
                throw new NullPointerException("PagedDataRequestAdapter:request cannot be null");
            }
            this.mRequest = request;
        }

        @Override
        E onExecute() {
            return this.mRequest.execute();
        }
    }

    /**
     * Splits work in two: execute stores onExecute's result on the background thread, and
     * doCallback later passes that stored result to the callback on the main thread. execute must
     * therefore run first.
     */
    protected static abstract class AbsRequestExecutor<E> {

        private E mRequestResult;
        private RequestExecutorCallback<E> mRequestCallback;

        AbsRequestExecutor(RequestExecutorCallback<E> requestCallback) {
            if (requestCallback == null) {
                throw new NullPointerException("PagedDataRequestAdapter:request callback cannot be null");
            }
            this.mRequestCallback = requestCallback;
        }

        E execute() {
            mRequestResult = onExecute();
            return mRequestResult;
        }

        void doCallback() {
            this.mRequestCallback.onRequestCallback(mRequestResult);
        }

        abstract E onExecute();
    }

    protected static interface RequestExecutorCallback<E> {
        void onRequestCallback(E result);
    }

    /**
     * Runs the first executor it is given in the background, then that executor's callback on the
     * main thread.
     */
    protected static final class RequestTask extends AsyncTask<AbsRequestExecutor, AbsRequestExecutor, AbsRequestExecutor> {

        private PagedDataRequestAdapter mAdapter;

        @SuppressWarnings("unchecked")
        public RequestTask(PagedDataRequestAdapter adapter) {
            this.mAdapter = adapter;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected AbsRequestExecutor doInBackground(AbsRequestExecutor... executors) {
            AbsRequestExecutor executor = null;
            // Only the first executor is used; with none, the task returns null and no callback
            // runs.
            if (executors != null && executors.length > 0) {
                executor = executors[0];
                executor.execute();
            }
            return executor;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(AbsRequestExecutor executor) {
            // The flag check drops results after cancelDataRequestTask, or after a callback has
            // already cleared the flag.
            if (executor != null && this.mAdapter.mWaitingRequestData) {
                executor.doCallback();
            }
        }
    }
}
