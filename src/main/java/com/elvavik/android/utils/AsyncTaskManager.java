/*
 * Starts or cancels a litesuits AsyncTask and ignores null; cancel passes true so a running task
 * may be interrupted.
 */
package com.elvavik.android.utils;

import com.litesuits.android.async.AsyncTask;

public class AsyncTaskManager {
	public static void run(AsyncTask task) {
		if( task != null) {
			task.execute();
		}
	}
	
	public static void cancle(AsyncTask task) {
		if( task != null) {
			task.cancel(true);
		}
	}
}
