/*
 * Holds a lyric's ID tags and two offsets. The current offset can be moved and reset freely, while
 * the original offset changes only when saveOffset copies the current one into it. LrcSentence
 * subtracts the current offset from its time stamp. toString writes the tags back as lines for the
 * head of a lyric file.
 */
package com.lansabex.android.sdk.lyric;

/**
 * The ID tags of a lyric file and its offsets (milliseconds).
 */
public class LyricInfo {
    private String mFilePath;
    private String mTitle;
    private String mArtist;
    private String mAlbum;
    private String mAuthor;
    /**
     * The offset as last saved. resetOffset returns to it.
     */
    private long mOriginalOffset;
    /**
     * The offset in effect now. It is written out by toString and is what sentences are shifted
     * by.
     */
    private long mCurrentOffset;
    private long mTotalTime;

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String album) {
        mAlbum = album;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public long getOriginalOffset() {
        return mOriginalOffset;
    }

    public void setOriginalOffset(long originalOffset) {
        mOriginalOffset = originalOffset;
    }

    public long getCurrentOffset() {
        return mCurrentOffset;
    }

    public void setCurrentOffset(long currentOffset) {
        mCurrentOffset = currentOffset;
    }

    public long getTotalTime() {
        return mTotalTime;
    }

    public void setTotalTime(long totalTime) {
        mTotalTime = totalTime;
    }

    /** 调整当前偏移量，返回新的偏移量 */
    public int adjustOffset(int millSec) {
        // Adjustments add up. For example, offset 0 then +500 then −200 gives 300.
        mCurrentOffset += millSec;
        // The long offset is narrowed to int for the return value, and the field keeps the full
        // long.
        return (int) mCurrentOffset;
    }

    /** 恢复原始偏移量，返回恢复后的偏移量 */
    public int resetOffset() {
        mCurrentOffset = mOriginalOffset;
        return (int) mCurrentOffset;
    }

    /**
     * Makes the current offset the original one. Returns false when they were already equal, so
     * there is nothing to write.
     */
    public boolean saveOffset() {
        // The caller can use false to skip rewriting the lyric file.
        if (mCurrentOffset == mOriginalOffset) {
            return false;
        }
        mOriginalOffset = mCurrentOffset;
        return true;
    }

    /**
     * The ID tags as written at the head of a lyric file.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        appendTag(builder, "ti", mTitle);
        appendTag(builder, "ar", mArtist);
        appendTag(builder, "al", mAlbum);
        appendTag(builder, "by", mAuthor);
        // The offset is always written, "0" included, because its text is never empty.
        appendTag(builder, "offset", String.valueOf(mCurrentOffset));
        // A total of zero or less is not written.
        if (mTotalTime > 0) {
            appendTag(builder, "total", String.valueOf(mTotalTime));
        }
        return builder.toString();
    }

    private static void appendTag(StringBuilder builder, String key, String value) {
        // Tags whose value LyricUtils.isEmpty accepts are left out. Each written tag ends with
        // "\r\n", like the sentence lines.
        if (!LyricUtils.isEmpty(value)) {
            builder.append('[').append(key).append(':').append(value).append("]\r\n");
        }
    }
}
