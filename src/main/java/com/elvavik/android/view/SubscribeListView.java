/*
 * Extends a list with a stretchable header that starts a refresh when pulled down past its full
 * height, a footer whose bottom margin starts load-more when pulled up past a fixed limit, and
 * rows that can be swiped sideways through a SlidingLayout. Each gesture is first classified as
 * horizontal or vertical: horizontal moves go to the touched row, and vertical moves resize the
 * header or footer by the finger's raw Y travel divided by a resistance factor. On release the
 * header or footer springs back through a Scroller driven from computeScroll, and scrollTarget
 * tells which of the two the running animation moves. Refresh and load-more are reported to the
 * registered listener, and their loading state stays until stopRefresh or stopLoadMore is called.
 * The list is its own scroll listener, so it can track the item count, and it forwards scroll
 * events to the listener callers supply.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.utils.DateUtil;

import java.util.Date;

public class SubscribeListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Values of scrollTarget, choosing whether computeScroll applies the animation to the header's
     * visible height or to the footer's bottom margin.
     */
    private static final int SCROLL_TO_HEADER = 0;
    private static final int SCROLL_TO_FOOTER = 1;
    /**
     * Duration in milliseconds of every spring-back animation.
     */
    private static final int SCROLL_DURATION = 400;
    /**
     * Bottom margin the footer must exceed on release for load-more to start.
     */
    private static final int LOAD_MORE_THRESHOLD = 50;
    /**
     * -1 for initial state
     */
    private float lastRawY = -1;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    /**
     * Set on a release past full height and cleared only by stopRefresh; while set, the header
     * springs back to full height instead of closing, and pulls leave its state alone.
     */
    private boolean refreshing = false;
    /**
     * Set by startLoadMore or toLoading, cleared by stopLoadMore or by enabling pull load again;
     * while set, pulling the footer leaves its state alone.
     */
    private boolean loadingMore;
    private XListViewHeader headerView;
    private RelativeLayout headerContent;
    private TextView headerTimeView;
    private XListViewFooter footerView;
    /**
     * Full height of the header content, measured in initViews and replaced after the first layout
     * pass.
     */
    protected int mHeaderViewHeight;
    protected int mFootViewHeight;
    // footer view
    private boolean footerAdded = false;
    /**
     * Count from the last onScroll callback; when the last visible position equals this minus one,
     * the footer row is on screen.
     */
    private int totalItemCount;
    // is scrollBack for header or footer
    private int scrollTarget;
    /**
     * Starting a new scroll replaces the running one, so scrollTarget is always switched along
     * with it.
     */
    protected Scroller mScroller;
    // the plus number for last y when we pull up, make it more smoothly for
    // footer view
    private static final float PULL_RESISTANCE = 1.8f;
    /**
     * May be null, in which case the header and footer still change state but nothing is notified.
     */
    private XListView.IXListViewListener xListViewListener;
    /**
     * Stored here because setOnScrollListener is overridden; the list's real listener stays this
     * view.
     */
    private OnScrollListener userScrollListener;

    /**
     * List coordinates of the last ACTION_DOWN, the origin from which the gesture's direction is
     * decided.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * SlidingLayout of the row under the current gesture, or null when the touch hits no row or
     * the row has none; previousItemView holds the one from the gesture before.
     */
    private View currentItemView;
    private View previousItemView;
    /**
     * Null until this gesture's direction is decided, then true for a sideways swipe and false for
     * a vertical drag; cleared on each ACTION_DOWN.
     */
    private Boolean horizontalScroll;

    public SubscribeListView(Context context) {
        super(context);
        initViews(context);
    }

    public SubscribeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SubscribeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                horizontalScroll = null;
                touchDownX = x;
                touchDownY = y;
                previousItemView = currentItemView;
                // Negative when the point lies over no row.
                int position = pointToPosition((int) touchDownX, (int) touchDownY);
                if (position >= 0) {
                    // Child views are indexed from the first visible row, so adapter position 12
                    // with first visible position 10 is child 2.
                    int pos = position - getFirstVisiblePosition();
                    View view = getChildAt(pos);
                    if (view instanceof SlidingLayout) {
                        currentItemView = view;
                    } else {
                        // Rows that wrap their SlidingLayout are searched by id; a row without one
                        // leaves currentItemView null.
                        currentItemView = view.findViewById(R.id.sliding_layout);
                    }
                } else {
                    currentItemView = null;
                }

                // A touch on another row while the previous one is open or still sliding closes
                // that row and returns true, so the list takes the gesture and the row never sees
                // the tap.
                if (!(previousItemView == null || previousItemView == currentItemView)) {
                    if (previousItemView instanceof SlidingLayout
                            && (((SlidingLayout) previousItemView).isLeftLayoutVisible() || ((SlidingLayout) previousItemView).isSliding())) {
                        ((SlidingLayout) previousItemView).scrollToRightLayout();
                        return true;
                    } else {
                        // The previous row is at rest, so the two are aligned and onTouchEvent's
                        // down check lets the gesture through.
                        previousItemView = currentItemView;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = x - touchDownX;
                float dy = y - touchDownY;
                // Keeps driving the previous row closed while the finger moves.
                if (previousItemView != null && previousItemView instanceof SlidingLayout
                        && (((SlidingLayout) previousItemView).isLeftLayoutVisible() || ((SlidingLayout) previousItemView).isSliding())) {
                    ((SlidingLayout) previousItemView).scrollToRightLayout();
                    break;
                }

                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the anchor when no down reached this method, so the first move gives a delta of
        // zero instead of a jump from -1.
        if (lastRawY == -1) {
            lastRawY = ev.getRawY();
        }
        float x = ev.getX();
        float y = ev.getY();
        float dx, dy;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = ev.getRawY();
                // Returning false on the down, right after another row was closed, makes the
                // framework send this view no more of the gesture.
                if (previousItemView != currentItemView && previousItemView instanceof SlidingLayout
                        && (((SlidingLayout) previousItemView).isLeftLayoutVisible() || ((SlidingLayout) previousItemView).isSliding())) {
                    return false;
                }
                if (currentItemView != null) {
                    // The row gets the down as well, so it can begin tracking a possible swipe.
                    currentItemView.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastRawY = -1;
                // Position 0 is the header row; a release with the header taller than full height
                // starts the refresh, and resetHeader then springs it to full height or closes it.
                if (getFirstVisiblePosition() == 0) {
                    if (pullRefreshEnabled && !refreshing && headerView.getVisiableHeight() > mHeaderViewHeight) {
                        refreshing = true;
                        headerView.setState(XListViewHeader.STATE_REFRESHING);
                        if (xListViewListener != null) {
                            xListViewListener.onRefresh();
                        }
                    }
                    resetHeader();
                }
                // resetFooter also runs when load-more starts, taking the margin back to zero
                // while the footer shows its loading state.
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    if (pullLoadEnabled && footerView.getBottomMargin() > LOAD_MORE_THRESHOLD) {
                        startLoadMore();
                    }
                    resetFooter();
                }
                if (currentItemView != null) {
                    currentItemView.onTouchEvent(ev);
                }
                // After a sideways swipe the release is consumed here without reaching the list,
                // so it is not handled as a row click.
                if (horizontalScroll == null || !horizontalScroll)
                    break;
                else
                    return true;
            case MotionEvent.ACTION_MOVE:
                dx = x - touchDownX;
                dy = y - touchDownY;
                // Runs only once the direction is known, from an earlier move or decided by this
                // one; until then moves fall through to the list.
                if (!(horizontalScroll == null && !determineScrollDirection(dx, dy))) {
                    if (horizontalScroll) {
                        if (currentItemView != null) {
                            currentItemView.onTouchEvent(ev);
                        }
                        return true;
                    } else {
                        // Measured from the previous move, not from the down, so each move adds
                        // only its own travel: 36 pixels down adds 36 / 1.8 = 20 to the header.
                        final float deltaY = ev.getRawY() - lastRawY;
                        float bottomMargin = footerView.getBottomMargin();
                        lastRawY = ev.getRawY();
                        // The header grows only while the list is at its top; a header already
                        // partly shown also shrinks when the finger moves up.
                        if (getFirstVisiblePosition() == 0
                                && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                            updateHeaderHeight(deltaY / PULL_RESISTANCE);
                            notifyXScrolling();
                        }
                        // Upward moves give a negative delta, negated so the margin grows: 90
                        // pixels up adds 50, reaching but not passing the load-more limit.
                        if (pullLoadEnabled
                                && getLastVisiblePosition() == totalItemCount - 1
                                && (bottomMargin > 0 || deltaY < 0)) {
                            updateFooterHeight(-deltaY / PULL_RESISTANCE);
                        }
                    }
                }
                break;
        }
        boolean handled = false;
        // An ArrayIndexOutOfBoundsException from the list's own handling is swallowed and the
        // event reported as not handled.
        try {
            handled = super.onTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return handled;
    }

    /**
     * Decides once one axis has moved more than 30 pixels and more than twice the other: dx 40, dy
     * 15 is horizontal, while dx 40, dy 25 decides nothing and returns false.
     */
    private boolean determineScrollDirection(float dx, float dy) {
        if (Math.abs(dx) > 30 && Math.abs(dx) > 2 * Math.abs(dy)) {
            horizontalScroll = true;
            return true;
        } else if (Math.abs(dy) > 30 && Math.abs(dy) > 2 * Math.abs(dx)) {
            horizontalScroll = false;
            return true;
        }
        return false;
    }

    private void initViews(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // XListViewHeader
        super.setOnScrollListener(this);
        headerView = new XListViewHeader(context);
        headerContent = (RelativeLayout) headerView.findViewById(R.id.xlistview_header_content);
        headerTimeView = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        // Added as a non-selectable header, so it sits at position 0, the position the move and
        // release checks test.
        addHeaderView(headerView, null, false);

        // XListViewFooter
        footerView = new XListViewFooter(context);

        // init header height
        headerView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The real content height replaces the early measured value, and the
                        // listener removes itself so this runs once.
                        mHeaderViewHeight = headerContent.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
        // Measuring now gives usable heights before any layout pass, when getHeight would still
        // return zero.
        measureChildView(headerContent);
        mHeaderViewHeight = headerContent.getMeasuredHeight();
        measureChildView(footerView);
        mFootViewHeight = footerView.getMeasuredHeight();
        String refreshTime = new Date().toLocaleString();
        setRefreshTime(refreshTime);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // make sure XListViewFooter is the last footer view, and only add once.
        if (!footerAdded) {
            footerAdded = true;
            // Added before super.setAdapter, so the footer is part of the adapter the list wraps.
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull down refresh feature.
     *
     * @param enable
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) {
            // INVISIBLE keeps the content's space; pulls still stretch the header, but state
            // changes and the refresh on release are skipped.
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * enable or disable pull up load more feature.
     *
     * @param enable
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            footerView.hide();
            footerView.setOnClickListener(null);
        } else {
            // Clears any unfinished load so the footer can be pulled or tapped again.
            loadingMore = false;
            footerView.show();
            footerView.setState(XListViewFooter.STATE_NORMAL);
            // both "pull up" and "click" will invoke load more.
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void stopRefresh() {
        // The header closes only if a refresh was running; the shown time is updated on every
        // call.
        if (refreshing) {
            refreshing = false;
            resetHeader();
        }
        setRefreshTime(System.currentTimeMillis());
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footerView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void toLoading() {
        // Shows the loading footer without calling onLoadMore; stopLoadMore clears it like a
        // pulled load.
        loadingMore = true;
        footerView.setState(XListViewFooter.STATE_LOADING);
    }

    /**
     * set last refresh time
     *
     * @param time
     */
    public void setRefreshTime(String time) {
        headerTimeView.setText(time);
    }

    /**
     * set last refresh time
     *
     * @param time
     */
    public void setRefreshTime(long time) {
        headerTimeView.setText(DateUtil.getDate("yyyy-MM-dd HH:mm", time));
    }

    private void notifyXScrolling() {
        // Only a listener implementing OnXScrollListener is told, on every header stretch and
        // every animation frame.
        if (userScrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) userScrollListener).onXScrolling(this);
        }
    }

    private void updateHeaderHeight(float delta) {
        headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());

        if (pullRefreshEnabled && !refreshing) {
            // Ready appears at full height, while a release must exceed full height to refresh.
            if (headerView.getVisiableHeight() >= mHeaderViewHeight) {
                headerView.setState(XListViewHeader.STATE_READY);
            } else {
                headerView.setState(XListViewHeader.STATE_NORMAL);
            }
        }

        setSelection(0); // scroll to top each time
    }

    private void resetHeader() {
        int height = headerView.getVisiableHeight();
        if (height == 0) {
            return;
        }

        // A refreshing header at or below full height stays put. Example: refreshing at 180 with
        // full height 120 animates by -60 to 120, while an idle header at 80 animates by -80 to
        // zero.
        if (refreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (refreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        scrollTarget = SCROLL_TO_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // The redraw calls computeScroll, which applies each animation step.
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = footerView.getBottomMargin() + (int) delta;

        // Unlike the header, the footer's state is set before its margin changes.
        if (pullLoadEnabled && !loadingMore) {
            // The same limit decides on release whether loading starts.
            if (height > LOAD_MORE_THRESHOLD) {
                footerView.setState(XListViewFooter.STATE_READY);
            } else {
                footerView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
        footerView.setBottomMargin(height);

        setSelection(totalItemCount - 1); // scroll to bottom
    }

    private void resetFooter() {
        int bottomMargin = footerView.getBottomMargin();
        // The margin always springs back to zero, even while loading; a margin of zero or less
        // starts no animation.
        if (bottomMargin > 0) {
            scrollTarget = SCROLL_TO_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Reached from a release past the limit or a footer tap; the listener is expected to
        // answer with stopLoadMore.
        loadingMore = true;
        footerView.setState(XListViewFooter.STATE_LOADING);

        if (xListViewListener != null) {
            xListViewListener.onLoadMore();
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, its current value becomes the header height or footer margin,
        // and postInvalidate asks for the next frame until the animation ends.
        if (mScroller.computeScrollOffset()) {
            if (scrollTarget == SCROLL_TO_HEADER) {
                headerView.setVisiableHeight(mScroller.getCurrY());
            } else {
                footerView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
            notifyXScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stored; the list keeps this view as its real listener and forwards both callbacks.
        userScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Cached before forwarding so the move and release checks can find the footer row.
        this.totalItemCount = totalItemCount;
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    /**
     * you can listen ListView.OnScrollListener or this one. it will invoke
     * onXScrolling when header/footer scroll back.
     */
    public interface OnXScrollListener extends OnScrollListener {
        public void onXScrolling(View view);
    }

    /**
     * set the listener that gets refresh/load more events.
     */
    public void setXListViewListener(XListView.IXListViewListener l) {
        xListViewListener = l;
    }

    /**
     * A parent spec of 0 is the unspecified mode, so the width is unconstrained; the height is
     * exact only for a positive layout height, otherwise unspecified so the view takes its natural
     * height.
     */
    private void measureChildView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            // A view without layout params is measured as if it asked to fill its parent.
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

}
