/*
 * Callbacks through which a player reports buffering progress, preparation, start, pause, seeks,
 * completion and errors.
 */
package com.elvavik.android.player.core;

import com.lansabex.android.ttpod.media.player.MediaPlayerNotificationInfo;

/**
 * 播放器状态变化监听器
 */
public interface OnStateChangeListener {
    /**
     * 开始缓冲
     */
    void onBufferingStarted();

    /**
     * 媒体缓冲百分数改变
     *
     * @param percent      缓冲百分数
     */
    void onBuffering(float percent);

    /**
     * 缓冲完成
     */
    void onBufferingDone();

    /**
     * 缓冲结束
     */
    void onBufferFinished();
    
    void onPrepared();
    void onStarted();
    void onPaused();
    void onSeekComplete(int newPosition);
    void onCompleted();
    /**
     * TTMediaPlayerProxy passes 0, 0 and null when loading a source throws, so errorinfo may be
     * null.
     */
    void onError(int what, int extra, MediaPlayerNotificationInfo errorinfo);
}
