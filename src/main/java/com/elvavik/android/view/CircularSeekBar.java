/*
 * Draws a progress ring and turns drags around it into progress values. onDraw maps both progress
 * values to arc sweeps through sweepOf. Touches go from onTouchEvent to trackTouch, which converts
 * the finger angle into a value and passes it to setProgress with fromUser true; setProgress then
 * redraws and notifies the listener.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Ring-shaped seek bar: a track, a secondary progress arc and a progress arc, clockwise from the
 * top. With a change listener set, dragging round the ring changes the progress (never below the
 * min); without one it only shows progress and behaves like a plain clickable view.
 */
public class CircularSeekBar extends View {
    private int mMax = 100;
    private int mMin = 0;
    private int mProgress = 0;
    private int mSecondProgress = 0;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSecondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private OnCircularSeekBarChangeListener mOnSeekBarChangeListener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp converted to pixels and shared by the three paints, so the arcs lie exactly on top
        // of one another.
        float strokeWidth = 3 * getResources().getDisplayMetrics().density;
        initPaint(mTrackPaint, 0x33ffffff, strokeWidth);
        initPaint(mSecondPaint, 0x88ffffff, strokeWidth);
        initPaint(mProgressPaint, 0xff00b4ff, strokeWidth);
    }

    private void initPaint(Paint paint, int color, float strokeWidth) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setMin(int min) {
        // Only trackTouch uses this, to clamp touch input; it does not redraw, and setProgress
        // does not apply it.
        mMin = min;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Like SeekBar, the listener hears only real changes, with fromUser false.
     */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        invalidate();
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, progress, fromUser);
        }
    }

    public void setSecondProgress(int secondProgress) {
        mSecondProgress = secondProgress;
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // ring inside the padded bounds instead of clipped.
        float inset = mTrackPaint.getStrokeWidth() / 2;
        mArcRect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // Drawn in the order track, secondary, progress, so the progress arc paints over the other
        // two; -90 degrees starts the arcs at the top.
        canvas.drawArc(mArcRect, 0, 360, false, mTrackPaint);
        canvas.drawArc(mArcRect, -90, sweepOf(mSecondProgress), false, mSecondPaint);
        canvas.drawArc(mArcRect, -90, sweepOf(mProgress), false, mProgressPaint);
    }

    private float sweepOf(int progress) {
        if (mMax <= 0) {
            return 0;
        }
        // Clamps to 0..max before scaling. For example, with max 100, progress 25 gives 90 degrees
        // and 150 gives a full 360. A max of zero or less returns 0 before any division.
        return 360f * Math.max(0, Math.min(progress, mMax)) / mMax;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnSeekBarChangeListener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture while the finger circles
                // the ring; this is released again on UP or CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                mOnSeekBarChangeListener.onStartTrackingTouch(this);
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackTouch(event);
                getParent().requestDisallowInterceptTouchEvent(false);
                mOnSeekBarChangeListener.onStopTrackingTouch(this);
                break;
        }
        // Consuming every event keeps MOVE and UP coming to this view.
        return true;
    }

    /**
     * The angle of the touch, clockwise from the top, gives the progress.
     */
    private void trackTouch(MotionEvent event) {
        // Passing the x offset first and the negated y offset second gives 0 at the top, rising
        // clockwise. For example, a touch right of centre gives 90, and a touch left of centre
        // gives -90, which becomes 270 below.
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                getHeight() / 2f - event.getY()));
        if (angle < 0) {
            angle += 360;
        }
        // For example, max 100 at 270 degrees gives 75. Angles near 360 round to max, and the
        // clamp then raises anything under min.
        int progress = (int) Math.round(mMax * angle / 360);
        setProgress(Math.max(mMin, Math.min(progress, mMax)), true);
    }

    public interface OnCircularSeekBarChangeListener {
        public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        public void onStartTrackingTouch(CircularSeekBar seekBar);

        public void onStopTrackingTouch(CircularSeekBar seekBar);
    }
}
