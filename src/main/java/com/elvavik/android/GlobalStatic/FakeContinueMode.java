package com.elvavik.android.GlobalStatic;

/**
 * Whether playback continues; the middle value depends on player state.
 */
public enum FakeContinueMode {

	fcmNoContinue, // 不延续
	fcmContinueIfPlaying, // 如果播放器在播放状态, 则延续
	fcmContinueAlways,// 延续
}
