/*
 * Coarse player states that proxies track and return from getPlayStatus.
 */
package com.elvavik.android.player.core;

/**
 * 播放器状态
 */
public enum PlayStatus {
    STATUS_IDLE,
    STATUS_PREPARED,
    STATUS_PLAYING,
    STATUS_PAUSED,
    STATUS_STOPPED,
    STATUS_ERROR
}
