package com.elvavik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.utils.DateUtil;

/**
 * ListView with a pull-down refresh header and a pull-up load-more footer (the list part of
 * SubscribeListView, without the sliding rows). The header or footer can be taken out for lists
 * that do not refresh or load more. This view registers itself as the scroll listener and
 * forwards calls to the listener the caller sets.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private static final int SCROLL_TO_HEADER = 0;
    private static final int SCROLL_TO_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    private static final int LOAD_MORE_THRESHOLD = 50;
    // the plus number for last y when we pull, make it more smoothly
    private static final float PULL_RESISTANCE = 1.8f;

    /**
     * -1 for initial state
     */
    private float mLastRawY = -1;
    private Scroller mScroller;
    // is scrollBack for header or footer
    private int mScrollTarget;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private XListViewHeader mHeaderView;
    private RelativeLayout mHeaderContent;
    private TextView mHeaderTimeView;
    private int mHeaderViewHeight;
    private boolean mPullRefreshEnabled = true;
    private boolean mRefreshing = false;

    private XListViewFooter mFooterView;
    private boolean mPullLoadEnabled;
    private boolean mLoadingMore;
    // set once the footer has been added (or removed for good), so setAdapter adds it only once
    private boolean mFooterAdded = false;
    private int mTotalItemCount;

    public XListView(Context context) {
        super(context);
        initViews(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        super.setOnScrollListener(this);

        mHeaderView = new XListViewHeader(context);
        mHeaderContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
        addHeaderView(mHeaderView, null, false);

        mFooterView = new XListViewFooter(context);
        setRefreshTime(System.currentTimeMillis());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // make sure XListViewFooter is the last footer view, and only add once.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull down refresh feature.
     */
    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnabled = enable;
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * enable or disable pull up load more feature.
     */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnabled = enable;
        if (!mPullLoadEnabled) {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            mLoadingMore = false;
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
            // both "pull up" and "click" will invoke load more.
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * Takes the refresh header out of the list; pulling down then does nothing.
     */
    public void removePullRefreshView() {
        mPullRefreshEnabled = false;
        removeHeaderView(mHeaderView);
    }

    /**
     * Puts the refresh header back as the first header. Header views can only be added while no
     * adapter is set.
     */
    public void addPullRefreshView() {
        addHeaderView(mHeaderView, null, false);
        setPullRefreshEnable(true);
    }

    /**
     * Takes the load-more footer out of the list, and keeps setAdapter from adding it again.
     */
    public void removePullLoadView() {
        mPullLoadEnabled = false;
        mFooterAdded = true;
        removeFooterView(mFooterView);
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            resetHeader();
        }
    }

    public void stopLoadMore() {
        if (mLoadingMore) {
            mLoadingMore = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    /**
     * set last refresh time
     */
    public void setRefreshTime(long time) {
        mHeaderTimeView.setText(DateUtil.getDate("yyyy-MM-dd HH:mm", time));
    }

    /**
     * set the listener that gets refresh/load more events.
     */
    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastRawY == -1) {
            mLastRawY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive means the finger moved down.
                final float deltaY = ev.getRawY() - mLastRawY;
                mLastRawY = ev.getRawY();
                if (mPullRefreshEnabled && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / PULL_RESISTANCE);
                } else if (mPullLoadEnabled && getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    updateFooterHeight(-deltaY / PULL_RESISTANCE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastRawY = -1;
                // Refresh fires only when the header is pulled past its full height.
                if (getFirstVisiblePosition() == 0) {
                    if (mPullRefreshEnabled && !mRefreshing && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                        mRefreshing = true;
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeader();
                }
                // mTotalItemCount comes from onScroll and includes the header and footer.
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    if (mPullLoadEnabled && mFooterView.getBottomMargin() > LOAD_MORE_THRESHOLD) {
                        startLoadMore();
                    }
                    resetFooter();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void updateHeaderHeight(float delta) {
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
        if (!mRefreshing) {
            mHeaderView.setState(mHeaderView.getVisiableHeight() >= mHeaderViewHeight
                    ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
        }
        setSelection(0); // scroll to top each time
    }

    private void resetHeader() {
        int height = mHeaderView.getVisiableHeight();
        if (height == 0) {
            return;
        }
        // While refreshing, the header settles at full height; otherwise it collapses to 0.
        if (mRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = mRefreshing ? mHeaderViewHeight : 0;
        mScrollTarget = SCROLL_TO_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (!mLoadingMore) {
            mFooterView.setState(height > LOAD_MORE_THRESHOLD
                    ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
        }
        mFooterView.setBottomMargin(height);
        setSelection(mTotalItemCount - 1); // scroll to bottom
    }

    private void resetFooter() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            mScrollTarget = SCROLL_TO_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        mLoadingMore = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public void computeScroll() {
        // The scroller's Y is the header height or the footer margin, depending on mScrollTarget.
        if (mScroller.computeScrollOffset()) {
            if (mScrollTarget == SCROLL_TO_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stored rather than registered, so this view stays the real listener and can track
        // mTotalItemCount.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * implements this interface to get refresh/load more event.
     */
    public interface IXListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }
}
