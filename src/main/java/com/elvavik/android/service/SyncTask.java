/*
 * Work run by SyncThread, given the version it started under.
 */
package com.elvavik.android.service;

public interface SyncTask {
	public void run(int taskVer);
}
