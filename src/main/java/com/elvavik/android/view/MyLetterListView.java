/*
 * Draws the 26 letters evenly down the view and maps a touch's Y to a letter index. onTouchEvent
 * updates the selected index and the background flag, then invalidates so onDraw highlights the
 * chosen letter. Any action other than DOWN or MOVE clears both.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A-Z index bar. Touching or sliding over it reports the letter under the finger each time it
 * changes.
 */
public class MyLetterListView extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener;
    /**
     * -1 means no letter is selected; otherwise this is an index into LETTERS.
     */
    private int mChoose = -1;
    private boolean mShowBackground;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mOnTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowBackground) {
            canvas.drawColor(0x40000000);
        }
        // Each letter gets an equal slot. Shifting the baseline by half of ascent plus descent
        // centres the glyph vertically in its slot.
        float singleHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? 0xff3399ff : Color.GRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * i + singleHeight / 2
                    - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example, a height of 520 gives 20 px per letter, so y 45 gives index 2 (C). A finger
        // dragged above or below the view gives an out-of-range index, which the check below
        // ignores, so the last letter stays chosen.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mShowBackground = true;
                // Only a change of letter is reported, so sliding within one slot fires once.
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    mChoose = index;
                    if (mOnTouchingLetterChangedListener != null) {
                        mOnTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                }
                break;
            default:
                mShowBackground = false;
                mChoose = -1;
                break;
        }
        invalidate();
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }
}
