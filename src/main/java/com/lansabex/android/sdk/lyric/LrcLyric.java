/*
 * Holds one LRC lyric: a LyricInfo with metadata, file path and offsets, plus the timed sentence
 * list that the parser fills through getSentences(). Offset calls pass to LyricInfo. saveOffset
 * can rewrite the source file as a UTF-8 byte-order mark followed by toString(), which is the info
 * text and then every sentence. format() builds a plain wrapped view or an MTV view over this
 * object.
 */
package com.lansabex.android.sdk.lyric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LrcLyric implements Lyric {

    /** 歌词信息 */
    private LyricInfo mInfo;
    /** 歌词句子数组 */
    private ArrayList<LrcSentence> mListSentence;

    /** 根据文件路径创建一个LrcLyric对象 */
    public LrcLyric(String strFilePath) {
        mInfo = new LyricInfo();
        mInfo.setFilePath(strFilePath);

        // The list starts empty; sentences are appended later through the list returned by
        // getSentences().
        mListSentence = new ArrayList<LrcSentence>(LyricConst.DEFAULT_SENTENCE_COUNT);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Hashes the same two inputs that equals compares, so equal lyrics hash alike as long as
        // LyricInfo keeps its own hash and equals consistent.
        int result = mInfo.hashCode() + prime;
        result = prime * result + mListSentence.size();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so a subclass instance never equals a plain LrcLyric.
        if (obj.getClass() != getClass()) {
            return false;
        }
        LrcLyric lrcLyric = (LrcLyric) obj;

        if (!mInfo.equals(lrcLyric.mInfo)) {
            return false;
        }

        if (mListSentence.size() != lrcLyric.mListSentence.size()) {
            return false;
        }

        // 仅凭mInfo和mListSentence的长度判断两个歌词是否相同
        return true;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder(mInfo.toString());
        for (LrcSentence sentence : mListSentence) {
            stringBuilder.append(sentence.toString());
        }
        return stringBuilder.toString();
    }

    @Override
    public int adjustOffset(int millSec) {
        return mInfo.adjustOffset(millSec);
    }

    @Override
    public int resetOffset() {
        return mInfo.resetOffset();
    }

    @Override
    public boolean saveOffset(boolean overWriteFile) {
        boolean bResult = true;
        // The file is rewritten only when LyricInfo accepts the save, overwriting is requested and
        // a path exists. Every other case returns true without writing.
        if (mInfo.saveOffset()) {
            String strPathTemp = mInfo.getFilePath();
            if (overWriteFile && !LyricUtils.isEmpty(strPathTemp)) {
                new File(strPathTemp).delete();
                FileOutputStream outPut = null;
                try {
                    outPut = new FileOutputStream(strPathTemp);
                    // 使用UTF8编码
                    outPut.write(LyricConst.FILE_BOM_UTF8);
                    // The content is the mark bytes, then toString() encoded as UTF-8. Any
                    // exception while writing makes the result false, while an error on close is
                    // only logged.
                    outPut.write(toString().getBytes("UTF8"));
                    outPut.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    bResult = false;
                } finally {
                    if (outPut != null) {
                        try {
                            outPut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return bResult;
    }

    public long getDuration(int index) {
        return mListSentence.get(index).getDuration();
    }

    public String getText(int index) {
        return mListSentence.get(index).getText();
    }

    @Override
    public int count() {
        return mListSentence.size();
    }

    @Override
    public ArrayList<LrcSentence> getSentences() {
        // Returns the live list, not a copy, so appends by the parser change this lyric directly.
        return mListSentence;
    }

    @Override
    public LrcSentence getSentence(int nIndex) {
        return mListSentence.get(nIndex);
    }

    @Override
    public String getTitle() {
        return mInfo.getTitle();
    }

    @Override
    public String getArtist() {
        return mInfo.getArtist();
    }

    @Override
    public String getAlbum() {
        return mInfo.getAlbum();
    }

    @Override
    public String getAuthor() {
        return mInfo.getAuthor();
    }

    @Override
    public long getOriginalOffset() {
        return mInfo.getOriginalOffset();
    }

    @Override
    public long getCurrentOffset() {
        return mInfo.getCurrentOffset();
    }

    @Override
    public long getTotalTime() {
        long result = mInfo.getTotalTime();

        // 未设置总时间时，取最后一句的时间戳加5秒
        if (result == 0 && count() > 0) {
            // For example, a last sentence at 180000 ms with no total set gives 185000.
            result = mListSentence.get(count() - 1).getTimeStamp() + 5000;
        }

        return result;
    }

    @Override
    public LyricInfo getInfo() {
        return mInfo;
    }

    @Override
    public FormattedLyric format(int type, int width, OnMeasureTextListener listener) {
        FormattedLyric lyric = null;
        switch (type) {
        
            case FormattedLyric.TYPE_FORMATTED_NORMAL:
                lyric = new LrcFormattedLyric(this, width, listener).format();
                break;
                
            case FormattedLyric.TYPE_FORMATTED_MTV:
                lyric = new LrcMtvFormattedLyric(this, width, listener).format();
                break;
                
            default:
                break;
        }
        return lyric;
    }

}
