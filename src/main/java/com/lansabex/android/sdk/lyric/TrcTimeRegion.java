package com.lansabex.android.sdk.lyric;

import java.io.Serializable;

/**
 * A run of characters of a TRC sentence sung in one time span (milliseconds).
 */
public class TrcTimeRegion implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int mCharsCount;
    private final int mDuration;
    private int mTextWidth;

    public TrcTimeRegion(int charsCount, int duration) {
        mCharsCount = charsCount;
        mDuration = duration;
    }

    public int getCharsCount() {
        return mCharsCount;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getTextWidth() {
        return mTextWidth;
    }

    public void setTextWidth(int textWidth) {
        mTextWidth = textWidth;
    }
}
