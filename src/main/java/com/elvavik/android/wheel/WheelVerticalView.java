/*
 * Draws a vertical wheel from the adapter and turns it by dragging. onMeasure measures item 0 to
 * set mItemHeight and asks for five rows of that height. onDraw builds, measures and lays out each
 * nearby item again on every frame, then draws it shifted by mScrollingOffset. onTouchEvent adds
 * each drag to mScrollingOffset, turns whole items of it into steps of mCurrentItem, and on
 * release drops what is left so the wheel snaps to mCurrentItem. Drawing and touch both do nothing
 * until onMeasure has found a non-zero item height.
 */
package com.elvavik.android.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Vertical wheel showing VISIBLE_ITEMS items with the current one in the middle between two
 * lines. Dragging up or down turns it an item at a time; tapping an item reports it to the click
 * listeners.
 */
public class WheelVerticalView extends AbstractWheel {
    /**
     * With an odd count the current item sits in the middle row. onDraw covers i from -3 to 3, one
     * row past each edge, so rows sliding in during a drag are drawn.
     */
    private static final int VISIBLE_ITEMS = 5;

    private int mItemHeight;
    /**
     * mLastY is the y of the last event; mDownY is the y of the press, used for the tap test;
     * mScrollingOffset holds the pixels dragged that have not yet become item steps.
     */
    private float mLastY;
    private float mDownY;
    private float mScrollingOffset;
    /**
     * Moves shorter than the touch slop still count as taps.
     */
    private int mTouchSlop;
    private final Paint mLinePaint = new Paint();

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLinePaint.setColor(0xff999999);
        // The lines are drawn 1 dp thick.
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Resetting to 0 means that with no adapter, or one with no items, drawing and touch are
        // skipped.
        mItemHeight = 0;
        if (mViewAdapter != null && mViewAdapter.getItemsCount() > 0) {
            // Only item 0 is measured, so every row is drawn at item 0's height.
            View item = measureItem(0, widthMeasureSpec);
            mItemHeight = item.getMeasuredHeight();
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // resolveSize asks for five rows: with 40 px items that is 200 px, an exact height spec
        // wins over it, and an at-most spec of 150 px gives 150.
        setMeasuredDimension(width, resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    private View measureItem(int index, int widthMeasureSpec) {
        View item = mViewAdapter.getItem(index, null);
        // The width is fixed to the wheel's width and the height is left unspecified, so the item
        // reports its natural height.
        item.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return item;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mViewAdapter == null || mItemHeight == 0) {
            return;
        }
        // With a height of 200 and items of 40 px, centerTop is 80, so the current item fills 80
        // to 120, between the two lines drawn below.
        float centerTop = (getHeight() - mItemHeight) / 2f;
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = mCurrentItem + i;
            // Near the first or last item the missing neighbours are skipped, leaving those rows
            // empty.
            if (index < 0 || index >= mViewAdapter.getItemsCount()) {
                continue;
            }
            View item = measureItem(index, widthSpec);
            // The item is not attached to any window, so it has to be laid out before it can draw.
            item.layout(0, 0, getWidth(), mItemHeight);
            // save and restore keep each translate to one item.
            canvas.save();
            // For i = -1 with an offset of 10 and the numbers above, the item is drawn at 80 - 40
            // + 10 = 50.
            canvas.translate(0, centerTop + i * mItemHeight + mScrollingOffset);
            item.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + mItemHeight, getWidth(), centerTop + mItemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before there is an adapter or an item height lets the touch go to other
        // views.
        if (mViewAdapter == null || mItemHeight == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = event.getY();
                // Stops parent views, such as a scrolling list, from taking the drag away from the
                // wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down makes the offset positive, which the loops below turn
                // into steps back toward the first item.
                mScrollingOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // Each full item dragged past the middle moves the current item by one, up to the
                // first and last items.
                while (mScrollingOffset > mItemHeight / 2f && mCurrentItem > 0) {
                    // With 40 px items, an offset of 25 is past 20, so the current item goes back
                    // by one and the offset becomes -15, keeping the content under the finger. At
                    // the first item the loop stops, and the offset can keep growing past half an
                    // item.
                    mCurrentItem--;
                    mScrollingOffset -= mItemHeight;
                }
                // Dragging up mirrors the loop above and stops at the last item.
                while (mScrollingOffset < -mItemHeight / 2f && mCurrentItem < mViewAdapter.getItemsCount() - 1) {
                    mCurrentItem++;
                    mScrollingOffset += mItemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an up event within the touch slop of the press counts as a tap; a cancel
                // never does.
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    // The tap's distance from the centre, in items, is rounded: on a 200 px view
                    // with 40 px items a tap at y = 170 gives (170 - 100) / 40 = 1.75, which
                    // rounds to 2, so the item two below the current one is reported.
                    int item = mCurrentItem + Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                    if (item >= 0 && item < mViewAdapter.getItemsCount()) {
                        notifyClickListenersAboutClick(item);
                    }
                }
                // Dropping the leftover offset snaps the wheel onto mCurrentItem.
                mScrollingOffset = 0;
                invalidate();
                break;
        }
        // Returning true keeps the move and up events of this gesture coming to the wheel.
        return true;
    }
}
