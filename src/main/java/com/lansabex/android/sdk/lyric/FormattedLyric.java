/*
 * Lyrics laid out as display rows: a row count, lookup by index, and a highlighted row that
 * callers set from a playback time and read back later. The two constants choose plain or MTV
 * layout.
 */
package com.lansabex.android.sdk.lyric;

public interface FormattedLyric {

    /** 普通文本格式化(用于与MTV的区分) */
    public static final int TYPE_FORMATTED_NORMAL = 1;
    /** MTV格式化 */
    public static final int TYPE_FORMATTED_MTV = 2;
    
    /** 获得当前歌词行数 */
    public int count();

    /** 获得当前歌词 */
    public Sentence getSentence(int index);
    
    /** 
     * 获得当前高亮行数（非相对行数）
     * @see {@link #setHighlightRowByTime(long)}
     */
    public int getHighlightRow();
    
    /** 
     * 高亮行数<br>
     * 根据时间计算出相应高亮行数，一般根据不同的时间偏移调用该函数 
     */
    public int setHighlightRowByTime(long millSecByCurrentOffset);
    
}
