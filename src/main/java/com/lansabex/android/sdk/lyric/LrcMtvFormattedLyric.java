/*
 * Builds the MTV layout of an LrcLyric: one row per sentence that has text, copied and measured. A
 * run of empty sentences collapses into one blank row only when its summed duration reaches the
 * MTV minimum; shorter runs vanish. The view width is not used for wrapping. format() must run
 * before the other methods, which read the list it creates.
 */
package com.lansabex.android.sdk.lyric;

import java.util.ArrayList;

public class LrcMtvFormattedLyric implements FormattedLyric {

    private ArrayList<LrcSentence> mListSentence;
    private final OnMeasureTextListener mListener;
    private final LrcLyric mLyric;
    /** 高亮行数 */
    private int mHighlightRow;

    public LrcMtvFormattedLyric(LrcLyric lyric, int viewWidth, OnMeasureTextListener listener) {
        mLyric = lyric;
        mListener = listener;
    }

    @Override
    public int count() {
        return mListSentence.size();
    }

    @Override
    public Sentence getSentence(int index) {
        return index < 0 ? null : mListSentence.get(index);
    }

    /**
     * MTV格式化(去掉空行) type=2 MTV用格式化
     * 
     * @return 格式化后的歌词，歌词对象为空时返回null
     */
    public FormattedLyric format() {
        if (mLyric == null) {
            return null;
        }

        int count = mLyric.count();
        long timeStamp = 0;

        // 持续时间
        int durationTotal = 0;

        mListSentence = new ArrayList<LrcSentence>(count);

        for (int i = 0; i < count; i++) {
            LrcSentence sentence = mLyric.getSentence(i);
            // 最后一句或有文本的句子直接保存
            if (i == count - 1 || sentence.getText().length() > 0) {
                LrcSentence sentence2 = new LrcSentence(sentence);
                doAppendSentence(sentence2);
                continue;
            }

            // A new blank run starts here, so its row will use the first empty sentence's
            // timestamp.
            if (durationTotal == 0) {
                // 持续时间为0，重置时间戳
                timeStamp = sentence.getTimeStamp();
            }

            // sentence没有文本信息，叠加入持续时间
            durationTotal = durationTotal + sentence.getDuration();
            sentence = mLyric.getSentence(i + 1);
            // Empty sentences of 3000 and 5000 ms before a text line sum to 8000, which is at
            // least 7000, so one blank row of 8000 ms is added. A 4000 ms run adds nothing.
            if (sentence.getText().length() > 0) {
                if (durationTotal >= LyricConst.MTV_BLANK_LINE_MIN_DURATION) {
                    doAppendBlankText(timeStamp, durationTotal);
                }
                durationTotal = 0;
            }
        }
        LyricUtils.setSentenceLyricInfo(mListSentence, mLyric.getInfo());
        return this;
    }

    private void doAppendSentence(LrcSentence sentence) {
        mListSentence.add(sentence);
        sentence.setTextWidth(mListener.onMeasureText(sentence.getText()));
    }

    private void doAppendBlankText(long timeStamp, int duration) {
        // Blank rows use 0 for both source index and width.
        LrcSentence sentence = new LrcSentence(timeStamp, LyricConst.EMPTY_STRING, duration, 0, 0);
        mListSentence.add(sentence);
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        for (LrcSentence sentence : mListSentence) {
            stringBuilder.append(sentence.toString());
        }

        return stringBuilder.toString();
    }

    @Override
    public int getHighlightRow() {
        return mHighlightRow;
    }

    @Override
    public int setHighlightRowByTime(long millSecByCurrentOffset) {
        mHighlightRow = LyricUtils.getHighlightRowByTime(mListSentence, millSecByCurrentOffset);
        return mHighlightRow;
    }
}
