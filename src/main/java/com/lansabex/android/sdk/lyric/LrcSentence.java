package com.lansabex.android.sdk.lyric;

import java.util.Locale;

/**
 * One timed line of an LRC lyric. Times are in milliseconds.
 */
public class LrcSentence implements Sentence {

    protected String mText = LyricConst.EMPTY_STRING;
    protected int mDuration;
    private long mTimeStamp;
    private int mUnFormattedRow;
    private int mTextWidth;
    private LyricInfo mLyricInfo;

    public LrcSentence() {
    }

    public LrcSentence(long timeStamp, String text, int duration, int unFormattedRow, int textWidth) {
        mTimeStamp = timeStamp;
        mText = text;
        mDuration = duration;
        mUnFormattedRow = unFormattedRow;
        mTextWidth = textWidth;
    }

    public LrcSentence(LrcSentence sentence) {
        this(sentence.mTimeStamp, sentence.mText, sentence.mDuration, sentence.mUnFormattedRow, sentence.mTextWidth);
        mLyricInfo = sentence.mLyricInfo;
    }

    @Override
    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    /**
     * A positive offset shows the line earlier.
     */
    @Override
    public long getOffsetAdjustTimeStamp() {
        return mLyricInfo != null ? mTimeStamp - mLyricInfo.getCurrentOffset() : mTimeStamp;
    }

    @Override
    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public int getUnFormattedRow() {
        return mUnFormattedRow;
    }

    @Override
    public void setLyricInfo(LyricInfo lyricInfo) {
        mLyricInfo = lyricInfo;
    }

    @Override
    public int getTextWidth() {
        return mTextWidth;
    }

    public void setTextWidth(int textWidth) {
        mTextWidth = textWidth;
    }

    /**
     * The width of the text sung after time milliseconds of the line, growing evenly over its
     * duration.
     */
    @Override
    public int getSeperateWidth(int time) {
        if (time <= 0 || mDuration <= 0) {
            return 0;
        }
        return time >= mDuration ? mTextWidth : (int) ((long) mTextWidth * time / mDuration);
    }

    /** the text as written in the lyric file */
    protected String getOriginalText() {
        return mText;
    }

    @Override
    public int compareTo(Sentence another) {
        long other = another.getTimeStamp();
        return mTimeStamp < other ? -1 : (mTimeStamp == other ? 0 : 1);
    }

    /**
     * The line as written in a lyric file, for example "[01:02.35]text".
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "[%02d:%02d.%02d]%s\r\n", mTimeStamp / 60000, mTimeStamp / 1000 % 60,
                mTimeStamp % 1000 / 10, getOriginalText());
    }
}
