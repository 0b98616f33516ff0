/*
 * Declares prepareToExit, a single callback for preparing before the program exits.
 */
package com.elvavik.android.activity;

public interface ExitCallback {

	/* 准备退出程序 */
	public abstract void prepareToExit();
}
