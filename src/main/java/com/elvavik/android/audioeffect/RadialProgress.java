/*
 * Turns a finger dragged around the view's center into unit steps of the widget value. A touch
 * that lands outside the area tested by checkOutside is ignored for the rest of the gesture. A
 * touch inside stops the parent from intercepting. Each later move takes the cross product of the
 * previous and current points about the center; its sign sets the direction and its size is
 * checked against thresholds set by screen density. mDownX/Y, mOldMoveX/Y and mHasMoved carry
 * state from one event to the next, and the up event resets them.
 */
package com.elvavik.android.audioeffect;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class RadialProgress extends RadialProgressWidget {

    /*
     * config parameters
     *
     * mSlopPx: drag threshold pixels
     * mMoveThresholdPx: move threshold pixels
     * mStepThreshold: minimum scaled cross product for a value change
     * mSpeedThreshold: used only when the scaled cross product is zero
     * mOutsideLimit: cross product limit while moving outside
     * mInsideLimit: cross product limit while moving inside
     * mLimit: current limit - value of mOutsideLimit or mInsideLimit
     */
    private boolean mIsDownOutside = false;
    private boolean mIsMoveOutside = false;
    /**
     * The divisor applied to the cross product before it is compared with mStepThreshold; a cross
     * of 250 gives 2.
     */
    private int mCrossScale = 100;
    private final float mDensity = getResources().getDisplayMetrics().density;
    private static final int mSmallStep = 5;
    private static final int mMediumStep = 15;
    private static final int mWideStep = 30;
    private static final int mLowSpeed = 110;
    private static final int mMidSpeed = 78;
    private static final int mHighSpeed = 400;
    private static final int mMoveDistance = 20;
    private static final int mInsideDegrees = 240;
    private static final int mHalfRange = 50;
    private static final int mTinyStep = 10;
    private static final int mLargeSpeed = 300;
    private static final int mFullRange = 100;
    private final int mSlopPx = (int) (mDensity * 4);
    private final int mMoveThresholdPx = (int) (mDensity * mMoveDistance);
    private int mStepThreshold = 1;
    /**
     * At density 2.0 this is 560, so moves outside the area need a far larger turn than moves
     * inside.
     */
    private final int mOutsideLimit = (int) (mDensity * 280);
    private int mInsideLimit = 0;
    private int mLimit = 0;
    private int mSpeedThreshold = mFullRange;

    // whether a previous move point has been recorded
    private boolean mHasMoved = false;

    public RadialProgress(Context context) {
        this(context, null);
    }

    public RadialProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadialProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initByDensity();
    }

    /**
     * Clears mHasMoved so that the first move only records a previous point and never compares
     * against the stale one.
     */
    private void handleDown(MotionEvent event) {
        mDownX = (int) event.getX();
        mDownY = (int) event.getY();
        if (null != mMotionListener) {
            mMotionListener.motionDown();
        }

        if (checkOutside((int) mDownX, (int) mDownY)) {
            mIsDownOutside = true;
        } else {
            mIsDownOutside = false;
            // tell the parent container not to self intercept
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        mHasMoved = false;
    }

    // init parameters based on screen density
    private void initByDensity() {
        // The density times 10 is compared exactly, so tuned values apply only at densities 1.0,
        // 1.5, 2.0 and 3.0; the step and speed constants serve here only as the numbers 10, 15, 20
        // and 30.
        if (mDensity * 10 == 10) {
            mStepThreshold = 1;
            mInsideLimit = mHalfRange;
            mSpeedThreshold = mMidSpeed;
        } else if (mDensity * 10 == mMediumStep) {
            mStepThreshold = 0;
            mInsideLimit = mLowSpeed;
        } else if (mDensity * 10 == mMoveDistance) {
            mStepThreshold = 2;
            mInsideLimit = mInsideDegrees;
            mSpeedThreshold = mFullRange;
        } else if (mDensity * 10 == mWideStep) {
            mStepThreshold = 3;
            mInsideLimit = mLargeSpeed;
            mSpeedThreshold = mHighSpeed;
        } else {
            mStepThreshold = 0;
            mInsideLimit = 0;
        }
    }

    /**
     * Returns false while touch is disabled, so the event goes unconsumed; otherwise every event
     * is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!mTouchEnabled) {
            return false;
        }
        int changeValue = 0;
        // calc motion
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event);
                break;
            case MotionEvent.ACTION_UP:
                if (null != mMotionListener) {
                    mMotionListener.motionUp();
                }
                // Zeroing the previous point together with mHasMoved means the next gesture starts
                // fresh, not from this gesture's last position.
                mOldMoveX = 0;
                mOldMoveY = 0;
                mIsDownOutside = false;
                mIsMoveOutside = false;
                mHasMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (null != mMotionListener) {
                    mMotionListener.motionMove();
                }
                // A gesture that began outside never changes the value, though the listener is
                // still told of the move.
                if (mIsDownOutside) {
                    break;
                }

                if (checkOutside((int) event.getX(), (int) event.getY())) {
                    mIsMoveOutside = true;
                    mLimit = mOutsideLimit;
                } else {
                    mIsMoveOutside = false;
                    mLimit = mInsideLimit;
                }
                // ignore moves too close to the down point
                int dx = Math.abs(((int) event.getX() - (int) mDownX));
                int dy = Math.abs(((int) event.getY() - (int) mDownY));
                if (Math.sqrt(dx * dx + dy * dy) < mMoveDistance) {
                    break;
                }

                // check real time speed and direction
                mMoveX = event.getX() - mOldMoveX;
                mMoveY = event.getY() - mOldMoveY;
                int move = (int) (Math.sqrt(mMoveX * mMoveX + mMoveY * mMoveY) * 100);
                // Requires mHasMoved because the previous point is (0, 0) until one move has been
                // recorded.
                if (move != 0 && mHasMoved == true) {
                    Point start = new Point((int) mOldMoveX, (int) mOldMoveY);
                    Point center = new Point(mWidth / 2, mHeight / 2);
                    Point end = new Point((int) event.getX(), (int) event.getY());
                    int cross = crossProduct(start, center, end);
                    // At density 2.0 inside the area (threshold 2, limit 240), a cross of 250
                    // passes since 250/100 = 2 and 250 > 240, adding 1. A cross of 90 scales to 0,
                    // so it adds 1 only if move exceeds 100.
                    if (((cross > 0 && cross / mCrossScale >= mStepThreshold && Math.abs(cross) > mLimit) || (cross > 0
                            && cross / mCrossScale == 0 && move > mSpeedThreshold))) {
                        changeValue = 1;
                    } else if (((cross / mCrossScale <= -mStepThreshold && Math.abs(cross) > mLimit) || (cross < 0
                            && cross / mCrossScale == 0 && move > mSpeedThreshold))) {
                        changeValue = -1;
                    }
                    if (changeValue != 0) {
                        // Steps are always ±1 from mCurrentValue, so a fast swipe still changes
                        // the value by at most one per move event.
                        updateDataAndView(changeValue + mCurrentValue);
                    }
                }
                // Stored even when nothing changed, so each move is measured against the event
                // just before it.
                mOldMoveX = event.getX();
                mOldMoveY = event.getY();
                mHasMoved = true;
                break;
            default:
                break;
        }
        return true;
    }

    // calc cross product of vectors (center - start) and (center - end)
    private int crossProduct(Point start, Point center, Point end) {
        Point v1 = new Point(center.x - start.x, center.y - start.y);
        Point v2 = new Point(center.x - end.x, center.y - end.y);
        return v1.x * v2.y - v1.y * v2.x;
    }
}
