/*
 * Shared constants for the lyric package: an empty string, a space, the default sentence capacity,
 * the byte-order mark written before saved lyric files, and millisecond defaults for the last
 * sentence and MTV blank rows.
 */
package com.lansabex.android.sdk.lyric;

public final class LyricConst {

    /** 空字符串 */
    public static final String EMPTY_STRING = "";
    
    /** 字符' ' */
    public static final char CHAR_SPACE = ' ';

    /** 默认歌词句子数 */
    public static final int DEFAULT_SENTENCE_COUNT = 32;
    
    /** UTF8编码标志 */
    public static final byte[] FILE_BOM_UTF8 = new byte[] {-17, -69, -65};
    
    /** 默认最后一句歌词持续时间（毫秒） */
    public static final int DEFAULT_LAST_SENTENCE_DURATION = 5000;
    
    /** MTV中空歌词持续时间>=7秒，占一行 */
    public static final int MTV_BLANK_LINE_MIN_DURATION = 7000;
    
}
