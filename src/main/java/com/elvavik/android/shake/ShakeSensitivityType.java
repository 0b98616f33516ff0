/*
 * Lists the preset shake sensitivities; each constant carries a fixed int that getSensitivity
 * returns to callers.
 */
package com.elvavik.android.shake;

/**
 * 摇动灵敏度，取值 0..ShakeManager.SHAKE_MAX，越大越灵敏
 */
public enum ShakeSensitivityType {
	/** 轻摇即可触发：阈值约为 ±18 */
	EASY_SHAKE(450);

	private final int sensitivity;

	private ShakeSensitivityType(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	public int getSensitivity() {
		return sensitivity;
	}
}
