package com.elvavik.android.showcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Overlay that darkens the screen except a circle round one target view, with a tip image (and
 * optional title and message) next to the circle. A tap anywhere removes it.
 */
public class ShowcaseView extends View {
    /** The tip image starts at the left edge of the circle. */
    public static final int TIP_ALIGN_LEFT = 1;
    /** The tip image ends at the right edge of the circle. */
    public static final int TIP_ALIGN_RIGHT = 2;

    private View mTarget;
    private float mScale;
    private Drawable mTipDrawable;
    private int mTipMargin;
    private int mTipAlign;
    private String mTitle;
    private String mMessage;
    private OnShowcaseHideListener mOnHideListener;
    private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public ShowcaseView(Context context) {
        this(context, null);
    }

    public ShowcaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDimPaint.setColor(0xb3000000);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * @param tipMargin gap in dp between the circle and the tip image
     * @param tipAlign TIP_ALIGN_LEFT or TIP_ALIGN_RIGHT
     */
    void setShowcase(View target, float scale, String title, String message, int tipImageRes,
                     int tipMargin, int tipAlign) {
        mTarget = target;
        mScale = scale;
        mTitle = title;
        mMessage = message;
        mTipDrawable = getResources().getDrawable(tipImageRes);
        mTipMargin = (int) (tipMargin * getResources().getDisplayMetrics().density);
        mTipAlign = tipAlign;
    }

    void setOnShowcaseHideListener(OnShowcaseHideListener listener) {
        mOnHideListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] targetLocation = new int[2];
        int[] location = new int[2];
        mTarget.getLocationInWindow(targetLocation);
        getLocationInWindow(location);
        float cx = targetLocation[0] - location[0] + mTarget.getWidth() / 2f;
        float cy = targetLocation[1] - location[1] + mTarget.getHeight() / 2f;
        float radius = mScale * (Math.max(mTarget.getWidth(), mTarget.getHeight()) / 2f
                + 8 * getResources().getDisplayMetrics().density);

        mPath.reset();
        mPath.addCircle(cx, cy, radius, Path.Direction.CW);
        mPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mPath, mDimPaint);

        // The tip goes on the side of the circle with more room: above a target in the lower
        // half of the screen, below one in the upper half.
        int tipWidth = mTipDrawable.getIntrinsicWidth();
        int tipHeight = mTipDrawable.getIntrinsicHeight();
        int left = (int) (mTipAlign == TIP_ALIGN_RIGHT ? cx + radius - tipWidth : cx - radius);
        boolean above = cy > getHeight() / 2f;
        int top = (int) (above ? cy - radius - mTipMargin - tipHeight : cy + radius + mTipMargin);
        mTipDrawable.setBounds(left, top, left + tipWidth, top + tipHeight);
        mTipDrawable.draw(canvas);

        float textY = above ? top - mTextPaint.descent() - mTipMargin : top + tipHeight - mTextPaint.ascent();
        drawText(canvas, mTitle, Typeface.DEFAULT_BOLD, left, above ? textY + mTextPaint.ascent() : textY);
        drawText(canvas, mMessage, Typeface.DEFAULT, left, above ? textY : textY - mTextPaint.ascent());
    }

    private void drawText(Canvas canvas, String text, Typeface typeface, float x, float y) {
        if (text != null && text.length() > 0) {
            mTextPaint.setTypeface(typeface);
            canvas.drawText(text, x, y, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is kept from the screen below; the tap's end dismisses the showcase.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    public void hide() {
        ((ViewGroup) getParent()).removeView(this);
        if (mOnHideListener != null) {
            mOnHideListener.onShowcaseHide(this);
        }
    }

    interface OnShowcaseHideListener {
        void onShowcaseHide(ShowcaseView showcaseView);
    }
}
