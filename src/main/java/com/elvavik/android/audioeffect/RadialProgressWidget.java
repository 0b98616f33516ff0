/*
 * Draws a faint background ring and a green progress arc on one circle, whose bounds are computed
 * in onSizeChanged. A value can be set silently through setCurrentValue, or through
 * updateDataAndView, which subclasses call from their touch handling and which notifies the value
 * listener. The motion listener and the touch coordinate fields are only stored here, for
 * subclasses to use.
 */
package com.elvavik.android.audioeffect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws mCurrentValue (0 to mMaxValue) as an arc around the view center, starting at the lower
 * left and running clockwise through SWEEP_DEGREES. Subclasses turn touches into values through
 * updateDataAndView.
 */
public class RadialProgressWidget extends View {
	private static final float START_DEGREES = 120;
	private static final float SWEEP_DEGREES = 300;
	private static final int RING_WIDTH_DIP = 6;

	protected int mWidth;
	protected int mHeight;
	protected int mCurrentValue = 0;
	/**
	 * mCurrentValue always stays within 0..mMaxValue, because both setters clamp it.
	 */
	protected int mMaxValue = 100;
	protected boolean mTouchEnabled = true;

	/**
	 * Down, current and previous move positions are kept for subclass touch handling.
	 */
	protected float mDownX;
	protected float mDownY;
	protected float mMoveX;
	protected float mMoveY;
	protected float mOldMoveX;
	protected float mOldMoveY;

	protected OnRadialViewMotionListener mMotionListener;
	private OnRadialViewValueChanged mValueChangedListener;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRingBounds = new RectF();
	private final float mRingWidth;

	public RadialProgressWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Converts 6 dp to pixels: at density 3 this is 18 px.
		mRingWidth = RING_WIDTH_DIP * getResources().getDisplayMetrics().density;
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mRingWidth);
		mRingPaint.setColor(0x33FFFFFF);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(mRingWidth);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setColor(0xFF2AD07A);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		// The radius is inset by half the stroke, so the stroke stays inside the view: 288x288 px
		// with an 18 px ring gives radius 135 and bounds from 9 to 279.
		float radius = (Math.min(w, h) - mRingWidth) / 2f;
		mRingBounds.set(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(mRingBounds, START_DEGREES, SWEEP_DEGREES, false, mRingPaint);
		// At value 0, no progress arc is drawn at all.
		if (mCurrentValue > 0) {
			// A value of 50 out of 100 sweeps 150 of the 300 degrees.
			canvas.drawArc(mRingBounds, START_DEGREES, SWEEP_DEGREES * mCurrentValue / mMaxValue, false, mProgressPaint);
		}
	}

	/**
	 * True when the point lies outside the circle inscribed in the view.
	 */
	protected boolean checkOutside(int x, int y) {
		// Uses the whole inscribed circle, not the ring. In a 200x200 view, (190, 100) gives 8100
		// ≤ 10000, so it is inside.
		int dx = x - mWidth / 2;
		int dy = y - mHeight / 2;
		int radius = Math.min(mWidth, mHeight) / 2;
		return dx * dx + dy * dy > radius * radius;
	}

	/**
	 * Clamps the value to 0..mMaxValue, redraws and tells the listener when it changed.
	 */
	protected void updateDataAndView(int value) {
		// A value of 130 is clamped to 100, and -5 to 0. Re-sending the current value neither
		// redraws nor notifies.
		value = Math.max(0, Math.min(mMaxValue, value));
		if (value != mCurrentValue) {
			mCurrentValue = value;
			invalidate();
			if (mValueChangedListener != null) {
				mValueChangedListener.onValueChanged(value);
			}
		}
	}

	/** 设置当前值，不通知监听器 */
	public void setCurrentValue(int value) {
		mCurrentValue = Math.max(0, Math.min(mMaxValue, value));
		invalidate();
	}

	public int getCurrentValue() {
		return mCurrentValue;
	}

	public void setOnRadialViewValueChanged(OnRadialViewValueChanged listener) {
		mValueChangedListener = listener;
	}

	public void setOnRadialViewMotionListener(OnRadialViewMotionListener listener) {
		mMotionListener = listener;
	}

	public interface OnRadialViewValueChanged {
		void onValueChanged(int value);
	}

	public interface OnRadialViewMotionListener {
		void motionDown();

		void motionMove();

		void motionUp();
	}
}
