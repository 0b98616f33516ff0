/*
 * Lays its children side by side, each the pager's own size, and moves between them by scrolling
 * its content. onInterceptTouchEvent claims a touch once a drag passes the touch slop, and
 * onTouchEvent follows it. On release, snapToPage starts a Scroller that computeScroll steps each
 * frame. mCurrentPage is the page shown or being snapped to, and every layout scrolls back to it.
 * Listeners hear each scroll offset, the end of each snap, and a forward swipe on the last page.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pager of full-size pages (its children, e.g. the guide images). A swipe of a quarter
 * page moves to the next or previous page; the same swipe past the last page asks to start the
 * app.
 */
public class Pager extends ViewGroup {
    private static final int SNAP_DURATION = 300;

    private Scroller mScroller;
    private int mTouchSlop;
    private int mCurrentPage = 0;
    private float mDownX;
    private float mLastMotionX;
    private boolean mDragging;
    private List<OnScrollListener> mListeners = new ArrayList<OnScrollListener>();

    public Pager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is forced to exactly the pager's measured size, so one page fills the pager.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans x from i*width to (i+1)*width; for example, width 480 puts page 2 at
            // 960..1440.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Scrolls to the current page again, so a size change keeps the same page in view.
        scrollTo(mCurrentPage * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                // A DOWN during a snap animation is claimed at once, so the user can catch the
                // moving page.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownX = mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger, and may be pulled a little beyond either end.
                int delta = (int) (mLastMotionX - x);
                // Allows half a page of overscroll at each end. With width 480 and 3 pages,
                // scrollX stays within -240..1200, and a move that would leave that range is
                // dropped whole.
                int maxScrollX = (getChildCount() - 1) * getWidth() + getWidth() / 2;
                if (getScrollX() + delta < -getWidth() / 2 || getScrollX() + delta > maxScrollX) {
                    delta = 0;
                }
                scrollBy(delta, 0);
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = mDownX - x;
                int page = mCurrentPage;
                // Measured from the DOWN point, not the last move. With width 480, a net leftward
                // drag over 120 px goes forward one page, and a shorter drag returns to the
                // current page.
                if (moved > getWidth() / 4) {
                    if (page >= getChildCount() - 1) {
                        for (OnScrollListener listener : mListeners) {
                            listener.onToStarApp();
                        }
                    } else {
                        page++;
                    }
                } else if (moved < -getWidth() / 4 && page > 0) {
                    page--;
                }
                // Called even when the page is unchanged, so an overscroll or a short drag springs
                // back.
                snapToPage(page);
                mDragging = false;
                break;
        }
        return true;
    }

    private void snapToPage(int page) {
        mCurrentPage = page;
        int dx = page * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            // Requests another frame until the scroller reports it is done.
            postInvalidate();
            // computeScrollOffset returns true on the frame that reaches the target and marks the
            // scroller finished, so the finish callback fires once per completed snap. A snap
            // stopped by forceFinished never fires it.
            if (mScroller.isFinished()) {
                for (OnScrollListener listener : mListeners) {
                    listener.onViewScrollFinished(mCurrentPage);
                }
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : mListeners) {
            listener.onScroll(l);
        }
    }

    public interface OnScrollListener {
        public void onScroll(int scrollX);

        public void onViewScrollFinished(int currentPage);

        public void onToStarApp();
    }
}
