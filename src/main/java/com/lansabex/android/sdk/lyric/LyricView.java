package com.lansabex.android.sdk.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Shows a lyric with the line being sung highlighted at the middle of the view. The lines scroll
 * up as setPlayingTime moves on; text sizes are in sp.
 */
public class LyricView extends View {
    /** time the lines take to move up one row when slow scrolling */
    private static final int SCROLL_DURATION = 300;
    /** space between rows, as a share of the highlight text size */
    private static final float LINE_SPACING = 0.6f;

    private final Paint mPaintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintHighlight = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Lyric mLyric;
    private FormattedLyric mFormattedLyric;
    private int mColorNormal = Color.GRAY;
    private int mColorHighlight = Color.WHITE;
    private int mDefaultColorHighlight = Color.GRAY;
    private boolean mKalaOK;
    private boolean mSlowScroll;
    private int mPlayingTime;

    private final OnMeasureTextListener mMeasureTextListener = new OnMeasureTextListener() {
        @Override
        public int onMeasureText(String text) {
            return (int) Math.ceil(mPaintHighlight.measureText(text));
        }
    };

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintNormal.setTextAlign(Paint.Align.LEFT);
        mPaintHighlight.setTextAlign(Paint.Align.LEFT);
        setTextSizeNormal(16);
        setTextSizeHighlight(18);
    }

    public void setLyric(Lyric lyric) {
        mLyric = lyric;
        mFormattedLyric = null;
        invalidate();
    }

    /** 恢复歌词的原始偏移量 */
    public void resetOffset() {
        if (mLyric != null) {
            mLyric.resetOffset();
            invalidate();
        }
    }

    /** the current line is coloured from left to right as it is sung */
    public void setKalaOK(boolean kalaOK) {
        mKalaOK = kalaOK;
        invalidate();
    }

    /** the lines move up smoothly instead of jumping to the next line */
    public void setSlowScroll(boolean slowScroll) {
        mSlowScroll = slowScroll;
        invalidate();
    }

    public void setTextSizeNormal(int sizeSp) {
        mPaintNormal.setTextSize(spToPx(sizeSp));
        invalidate();
    }

    public void setTextSizeHighlight(int sizeSp) {
        mPaintHighlight.setTextSize(spToPx(sizeSp));
        // the lines are broken by the highlight width, so they are formatted again
        mFormattedLyric = null;
        invalidate();
    }

    public void setColorNormal(int color) {
        mColorNormal = color;
        invalidate();
    }

    /** the sung part of the current line */
    public void setColorHighlight(int color) {
        mColorHighlight = color;
        invalidate();
    }

    /** the part of the current line not sung yet, in kala OK mode */
    public void setDefaultColorHighlight(int color) {
        mDefaultColorHighlight = color;
        invalidate();
    }

    public void setPlayingTime(int millSec) {
        mPlayingTime = millSec;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mFormattedLyric = null;
    }

    private float spToPx(int sizeSp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (mLyric == null || viewWidth <= 0) {
            return;
        }
        if (mFormattedLyric == null) {
            mFormattedLyric = mLyric.format(FormattedLyric.TYPE_FORMATTED_NORMAL, viewWidth, mMeasureTextListener);
            if (mFormattedLyric == null) {
                return;
            }
        }
        int count = mFormattedLyric.count();
        if (count == 0) {
            return;
        }

        long time = mPlayingTime + mLyric.getCurrentOffset();
        int highlightRow = mFormattedLyric.setHighlightRowByTime(time);
        Sentence current = mFormattedLyric.getSentence(highlightRow);
        int timeInRow = current != null ? (int) (time - current.getTimeStamp()) : 0;

        // rows scrolled past the middle line; while a new line moves up it is fractional
        float scrollRow = highlightRow;
        if (mSlowScroll && current != null && timeInRow < SCROLL_DURATION) {
            scrollRow = highlightRow - 1 + Math.max(0, timeInRow) / (float) SCROLL_DURATION;
        }

        float lineHeight = mPaintHighlight.getTextSize() * (1 + LINE_SPACING);
        float middle = getHeight() / 2f;
        int first = Math.max(0, (int) Math.floor(scrollRow - middle / lineHeight) - 1);
        int last = Math.min(count - 1, (int) Math.ceil(scrollRow + middle / lineHeight) + 1);
        for (int row = first; row <= last; row++) {
            Sentence sentence = mFormattedLyric.getSentence(row);
            float baseline = middle + (row - scrollRow) * lineHeight;
            if (row == highlightRow) {
                drawHighlightRow(canvas, sentence, baseline, viewWidth, timeInRow);
            } else {
                mPaintNormal.setColor(mColorNormal);
                float x = getPaddingLeft() + (viewWidth - mPaintNormal.measureText(sentence.getText())) / 2;
                canvas.drawText(sentence.getText(), x, baseline, mPaintNormal);
            }
        }
    }

    private void drawHighlightRow(Canvas canvas, Sentence sentence, float baseline, int viewWidth, int timeInRow) {
        String text = sentence.getText();
        float textWidth = mPaintHighlight.measureText(text);
        float x = getPaddingLeft() + (viewWidth - textWidth) / 2;
        if (!mKalaOK) {
            mPaintHighlight.setColor(mColorHighlight);
            canvas.drawText(text, x, baseline, mPaintHighlight);
            return;
        }
        mPaintHighlight.setColor(mDefaultColorHighlight);
        canvas.drawText(text, x, baseline, mPaintHighlight);
        int sungWidth = sentence.getSeperateWidth(timeInRow);
        if (sungWidth > 0) {
            canvas.save();
            canvas.clipRect(x, baseline + mPaintHighlight.ascent(), x + sungWidth, baseline + mPaintHighlight.descent());
            mPaintHighlight.setColor(mColorHighlight);
            canvas.drawText(text, x, baseline, mPaintHighlight);
            canvas.restore();
        }
    }
}
