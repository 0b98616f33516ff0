package com.elvavik.android.audioeffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.utils.TTFMImageUtils;

/**
 * A knob picture turned to the current value, with a scale mark every mTwenty values around it.
 * The scale runs clockwise from the lower left through SWEEP_DEGREES, like RadialProgressWidget,
 * and the picture turns by the same angle. Subclasses change the drawing in setParameters.
 */
public class RotatePic extends View {
	private static final float START_DEGREES = 120;
	private static final float SWEEP_DEGREES = 300;

	/** 刻度长度，也是刻度外留出的宽度(px) */
	protected int mPaintWidthDip;
	/** 刻度线宽，也是刻度与图片的间距(px) */
	protected int mPaintProf;
	/** 旋转图片，0为不画图片 */
	protected int mResourceId;
	/** 每个刻度代表的数值，最大值100时为20个刻度 */
	protected int mTwenty;

	protected int mMaxValue = 100;
	private int mValue = 0;

	private Bitmap mBitmap;
	private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Rect mBitmapBounds = new Rect();

	public RotatePic(Context context, AttributeSet attrs) {
		super(context, attrs);
		setParameters();
		if (mResourceId != 0) {
			mBitmap = BitmapFactory.decodeResource(getResources(), mResourceId);
		}
		mMarkPaint.setStrokeWidth(mPaintProf);
		mMarkPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/*
	 *  设置基本参数
	 */
	protected void setParameters() {
		mPaintWidthDip = TTFMImageUtils.Dp2Px(ElvaVikApp.getApp(), 12);
		mPaintProf = TTFMImageUtils.Dp2Px(ElvaVikApp.getApp(), 3);
		mResourceId = 0;
		mTwenty = 5;
	}

	public void setValue(int value) {
		value = Math.max(0, Math.min(mMaxValue, value));
		if (value != mValue) {
			mValue = value;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The outer mPaintWidthDip is left free for a ring drawn over this view.
		float outer = Math.min(cx, cy) - mPaintWidthDip;
		float inner = outer - mPaintWidthDip;
		for (int mark = 0; mark <= mMaxValue; mark += mTwenty) {
			double angle = Math.toRadians(START_DEGREES + SWEEP_DEGREES * mark / mMaxValue);
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);
			mMarkPaint.setColor(mark <= mValue ? 0xFF2AD07A : 0x33FFFFFF);
			canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, mMarkPaint);
		}
		if (mBitmap != null) {
			int radius = (int) (inner - mPaintProf);
			mBitmapBounds.set((int) cx - radius, (int) cy - radius, (int) cx + radius, (int) cy + radius);
			canvas.save();
			canvas.rotate(SWEEP_DEGREES * mValue / mMaxValue, cx, cy);
			canvas.drawBitmap(mBitmap, null, mBitmapBounds, mBitmapPaint);
			canvas.restore();
		}
	}
}
