package com.lansabex.android.sdk.lyric;

import java.util.List;

/**
 * Offsets, timestamps and total time are in milliseconds.
 */
public interface Lyric {

    /** 调整当前偏移量 */
    public int adjustOffset(int millSec);

    /** 恢复原始偏移量 */
    public int resetOffset();

    /**
     * 保存偏移量到文本
     * 
     * @param overWriteFile
     *            是否覆盖源文件<br>
     *            false:修改但不覆盖源文件<br>
     *            true:保存并覆盖源文件
     * @return 是否保存成功
     */
    public boolean saveOffset(boolean overWriteFile);

    /** 获得当前歌词行数（歌词句子条数） */
    public int count();

    /** 获得当前歌词行集合 */
    public List<? extends Sentence> getSentences();

    /** 获得当前歌词 */
    public Sentence getSentence(int nIndex);

    /** 获得音频信息 */
    public String getTitle();

    /**
     * In LrcLyric these come from the ar, al and by tags.
     */
    public String getArtist();

    public String getAlbum();

    public String getAuthor();

    /** 获得原始偏移量 */
    public long getOriginalOffset();

    /** 获得当前偏移量 */
    public long getCurrentOffset();

    /** 获得歌词总持续时间 */
    public long getTotalTime();

    /** 获得歌词信息 */
    public LyricInfo getInfo();
    
    /**
     * 格式化歌词
     * @param type {@link FormattedLyric#TYPE_FORMATTED_MTV FormattedLyric.TYPE_FORMATTED_MTV}或者{@link FormattedLyric#TYPE_FORMATTED_NORMAL FormattedLyric.TYPE_FORMATTED_NORMAL}
     * @param viewWidth 控件宽度
     * @param listener {@link OnMeasureTextListener} 控件测量文字的长度的接口
     * @return 格式化后的歌词，失败返回null
     */
    public FormattedLyric format(int type, int viewWidth, OnMeasureTextListener listener);

}
