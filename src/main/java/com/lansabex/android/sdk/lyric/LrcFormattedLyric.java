/*
 * Wraps the sentences of an LrcLyric into display rows no wider than a view width, measuring text
 * through the listener. format() passes each source sentence to doFormatSentence, which keeps a
 * fitting sentence whole and otherwise cuts it repeatedly. The cut is balanced near the middle
 * when the rest is at most twice the width, and is the longest fitting prefix otherwise; cuts
 * prefer spaces and avoid splitting runs of letters. Each piece takes a width-proportional share
 * of the sentence's duration and keeps the source index. format() must run first, since it creates
 * the row list the other methods read.
 */
package com.lansabex.android.sdk.lyric;

import java.util.ArrayList;

public class LrcFormattedLyric implements FormattedLyric {

    /**
     * Null until format() succeeds. Rows follow source order, and several rows can carry the same
     * source sentence index.
     */
    protected ArrayList<LrcSentence> mListSentence;
    
    /** 控件测量文字长度监听器 */
    protected final OnMeasureTextListener mListener;
    /** 歌词对象 */
    protected final LrcLyric mLyric;
    /** 视图宽度 */
    protected final int mViewWidth;
    
    /** 高亮行数 */
    private int mHighlightRow;
    
    /** 格式化后的视图最小宽度（小于这个长度，不格式化） */
    private static final int MIN_VIEW_WIDTH = 10;

    public LrcFormattedLyric(LrcLyric lyric, int viewWidth, OnMeasureTextListener listener) {
        mLyric = lyric;
        mViewWidth = viewWidth;
        mListener = listener;
    }

    @Override
    public Sentence getSentence(int index) {
        // A negative index gives null instead of throwing; an index at or beyond count() still
        // throws from the list.
        return index < 0 ? null : mListSentence.get(index);
    }

    @Override
    public int count() {
        return mListSentence.size();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (LrcSentence sentence : mListSentence) {
            stringBuilder.append(sentence.toString());
        }
        return stringBuilder.toString();
    }
    
    /** 格式化歌词 */
    public FormattedLyric format() {
        // Rejected inputs leave the row list unset and return null, so callers must check the
        // result before using this object.
        if (mLyric == null || mViewWidth < MIN_VIEW_WIDTH || mListener == null) {
            return null;
        }

        final int lyricSentenceCount = mLyric.count();

        // 此时sentence集格式还是未格式化的
        int initialCapacityMultiple = (lyricSentenceCount >> 1);
        // Capacity is 1.5 times the source count to leave room for split rows; for example, 20
        // sentences reserve 20 + 10 = 30 slots.
        mListSentence = new ArrayList<LrcSentence>(lyricSentenceCount + initialCapacityMultiple);

        for (int i = 0; i < lyricSentenceCount; i++) {
            doFormatSentence(mLyric.getSentence(i), i);
        }
        LyricUtils.setSentenceLyricInfo(mListSentence, mLyric.getInfo());

        return this;
    }

    /** 格式化Sentence */
    protected void doFormatSentence(LrcSentence srcSentence, int sentenceIndex) {
        String lyric = srcSentence.getText();

        long curTimeStamp = srcSentence.getTimeStamp();
        int duration = srcSentence.getDuration();
        int totalTextWidth = mListener.onMeasureText(lyric);

        if (totalTextWidth > mViewWidth) {
            // The width ratio chooses the cut strategy. A sentence 450 wide in a 200 view gives
            // 2.25, so the longest fitting prefix is cut first; at 2.0 or less the cut aims for
            // two balanced halves.
            float widthScaleTotal = totalTextWidth / (float) mViewWidth;
            while (true) {
                // 测试该Sentence能不能再分割，界限为视图宽度的2倍
                int charCount = widthScaleTotal <= 2f ? doGetStringCountAtMiddle(lyric) : doGetAsLongAsPossible(lyric);
                // 截取字符串lyric的前charCount个字符
                String subString1 = lyric.substring(0, charCount);
                // Trimming drops the space left at the start of the remainder, so that space is
                // neither measured nor shown.
                String subString2 = lyric.substring(charCount).trim();
                int lyricTextWidth1 = mListener.onMeasureText(subString1);
                int lyricTextWidth2 = mListener.onMeasureText(subString2);

                // 按照自身长度占 总长度 的比例求得duration
                int ratio = lyricTextWidth1 * duration / (lyricTextWidth1 + lyricTextWidth2);
                int duration1 = ratio <= 0 ? 1 : ratio;

                doAppendFormattedText(subString1, curTimeStamp, duration1, sentenceIndex, lyricTextWidth1);

                // 更新时间戳
                curTimeStamp = curTimeStamp + duration1;

                // 更新Duration
                duration = duration - duration1;
                // The last, fitting remainder takes whatever duration is left, so the pieces'
                // durations add up to the source duration. A remainder that is still too wide
                // loops again with a new ratio.
                if (lyricTextWidth2 <= mViewWidth) {
                    doAppendFormattedText(subString2, curTimeStamp, duration, sentenceIndex, lyricTextWidth2);
                    break;
                } else {
                    widthScaleTotal = lyricTextWidth2 / (float) mViewWidth;
                    lyric = subString2;
                }
            }
        } else {
            doAppendFormattedText(lyric, curTimeStamp, duration, sentenceIndex, totalTextWidth);
        }
    }

    /** 获得宽度不超过视图的最长子串（子串尽量是完整的单词） */
    protected int doGetAsLongAsPossible(String string) {
        // The result is a character count of at least 1. First it tries the longest prefix ending
        // before a space that fits, searching from the last space leftwards. A space at index 0 is
        // never used, because it would leave an empty piece.
        int length = 0;
        int lastPos = string.lastIndexOf(' ');
        while (lastPos > 0) {
            String substring = string.substring(0, lastPos);
            int textWidth = mListener.onMeasureText(substring);
            if (textWidth <= mViewWidth) {
                length = lastPos;
                break;
            }
            lastPos = substring.lastIndexOf(' ');
        }

        if (length <= 0) {
            // When no word cut fits, prefixes shrink one character at a time. The first fitting
            // prefix is pulled back off a letter run, and if none fits the count is 1.
            for (int i = string.length() - 1; i > 0; i--) {
                String substring = string.substring(0, i);
                int textWidth = mListener.onMeasureText(substring);
                if (textWidth <= mViewWidth) {
                    // 判断是不是英文
                    if (i > 1) {
                        i = forwardSkipEnglishWord(substring, string.charAt(i));
                    }
                    length = i;
                    break;
                }
            }

            if (length <= 0) {
                length = 1;
            }
        }
        return length;
    }
    
    /**
     * 判断是不是英文并向前<b>跳过</b><br>
     * count位置是不能分隔的位置
     */
    private int forwardSkipEnglishWord(String string, char nonSplittableChar) {
        // When the last character of the prefix and the character after the cut both pass
        // LyricUtils.isLetter, count moves back to just after the nearest non-letter. For example,
        // prefix "hello wor" before "l" yields 6 when a–z count as letters.
        int count = string.length();
        if (LyricUtils.isLetter(string.charAt(count - 1)) && LyricUtils.isLetter(nonSplittableChar)) {
            while (--count > 0) {
                if (!LyricUtils.isLetter(string.charAt(count - 1))) {
                    break;
                }
            }
        }
        // A prefix made only of letters gives count 0, so the full length is returned and the word
        // is cut rather than leaving an empty piece.
        return count <= 0 ? string.length() : count;
    }

    /** 获得中间两侧宽度尽量相近的子串，最好是完整单词 */
    protected int doGetStringCountAtMiddle(String string) {
        // A length of -1 means no cut has been found yet. diff holds the smallest width difference
        // so far and is only compared once a cut exists.
        int length = -1;
        int diff = 0;
        int lastPos = string.lastIndexOf(' ');
        while (lastPos > 0) {
            String substring = string.substring(0, lastPos);
            int textWidth = mListener.onMeasureText(substring);
            if (textWidth <= mViewWidth) {
                // Space cuts are tried from right to left, so the first piece shrinks and the
                // remainder grows; getGoodBreakLocation decides when the balance stops improving.
                int result[] = getGoodBreakLocation(string, lastPos, length, diff);
                length = result[1];
                if (result[0] == 1) {
                    break;
                }
                diff = result[2];
            }
            lastPos = substring.lastIndexOf(' ');
        }

        // 按照单词切割不合理的情况
        if (length <= 0) {
            for (int i = string.length() - 1; i > 0; i--) {
                String substring = string.substring(0, i);
                int textWidth = mListener.onMeasureText(substring);
                if (textWidth <= mViewWidth) {
                    // Character-level cuts are also pulled back off letter runs before they are
                    // scored.
                    i = forwardSkipEnglishWord(substring, string.charAt(i));

                    int result[] = getGoodBreakLocation(string, i, length, diff);
                    length = result[1];
                    if (result[0] == 1) {
                        return length;
                    }
                    diff = result[2];
                }
            }

            // 依然找不到合适的切割位置，随便切一刀
            length = 1;
        }

        return length;
    }

    /** 
     * 求出能够最佳平分文本的切割位置
     * @param resultLength 已经找到的适合切割的位置（负数-1表示找不到）
     * @param diff 前后两个字符串的绝对值差
     * @return result {查找是否结束, 新resultLength, 新diff}
     */
    private int[] getGoodBreakLocation(String string, int newLength, int resultLength, int diff) {
        // With view 200, successive cuts measuring 190/60, 150/100, 110/140 and 70/180 have
        // differences 130, 50, 30 and 110. The first three each improve and are taken; the fourth
        // ends the search, keeping the 110/140 cut.
        String s1 = string.substring(0, newLength);
        int firstTextWidth = mListener.onMeasureText(s1);
        String s2 = string.substring(newLength).trim();
        int lastTextWidth = mListener.onMeasureText(s2);
        
        int result = 0;
        // The remainder must be strictly narrower than the view to be scored. Otherwise the
        // rightmost fitting cut is used when nothing is known yet, or the search ends with the
        // current best.
        if (lastTextWidth < mViewWidth) {
            int temp = Math.abs(firstTextWidth - lastTextWidth);
            if (resultLength <= 0 || temp < diff) {
                diff = temp;
                resultLength = newLength;
            } else {
                // 后面没有更好的了
                result = 1;
            }
        } else if (resultLength <= 0) {
            // 倒数第一个空格的位置断开，直接返回
            resultLength = newLength;
            result = 1;
        } else {
            result = 1;
        }
        return new int[] {result, resultLength, diff};
    }
   
    /**
     * This is the only place rows are added in this class; each row carries its source index and
     * measured width.
     */
    protected void doAppendFormattedText(String text, long timeStamp, int duration, int sentenceIndex, int textWidth) {
        LrcSentence sentence = new LrcSentence(timeStamp, text, duration, sentenceIndex, textWidth);
        mListSentence.add(sentence);
    }

    @Override
    public int getHighlightRow() {
        return mHighlightRow;
    }
    
    @Override
    public int setHighlightRowByTime(long millSecByCurrentOffset) {
        // The stored value indexes formatted rows, not source sentences.
        mHighlightRow = LyricUtils.getHighlightRowByTime(mListSentence, millSecByCurrentOffset);
        return mHighlightRow;
    }
    
}
