/*
 * Keeps one process-wide binding to DownloadService in static fields and forwards download
 * requests to the bound service. Init starts and binds the service once. The shared
 * ServiceConnection then stores the service, sets bound and notifies the listener. Until that
 * callback has run, every download method returns null. Release unbinds, can stop the service, and
 * clears serviceIntent so that a later Init starts and binds again.
 */
package com.elvavik.android.service.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.litesuits.android.async.AsyncTask;
import com.elvavik.android.service.DownloadService;
import com.elvavik.android.task.ProgressiveDownloadTask;

public class DownloadServiceHelper {
	/**
	 * Built once in the static initializer, so bindService and unbindService always get the same
	 * instance, which unbinding requires.
	 */
	private static ServiceConnection connection;
	private static boolean bound = false;
	private static Intent serviceIntent;
	private static DownloadService downloadService;
	public interface OnBindNotify {
		void onBind();
	}

	private static OnBindNotify bindListener;

	/**
	 * serviceIntent doubles as the "already initialised" flag: a second call before Release does
	 * nothing, and it does not replace the listener. The listener is stored after bindService and
	 * is read only when onServiceConnected runs.
	 */
	public static void Init(Context ctx, OnBindNotify listener) {
		if (serviceIntent == null) {
			serviceIntent = new Intent(ctx, DownloadService.class);
			ctx.startService(serviceIntent);
			ctx.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
			bindListener = listener;
		}
	}

	/**
	 * bound is checked because unbinding a connection that never connected is not allowed;
	 * serviceIntent is cleared even when nothing was bound.
	 */
	public static void Release(Context ctx , boolean bStopService) {
		if (connection != null && bound) {
			ctx.unbindService(connection);
			bound = false;
		}
		if (bStopService) {
			ctx.stopService(new Intent(ctx, DownloadService.class));
		}
		serviceIntent = null;
	}

	/**
	 * Returns null while the service is not connected, so callers must handle null; otherwise it
	 * returns the task that the service started.
	 */
	public static AsyncTask download(String url, DownloadService.OnDataDownload onDownload) {
		if(bound){
			return downloadService.download(url, onDownload);
		}
		return null;
	}

	public static AsyncTask downloadAndSave(String url, String path, int from, ProgressiveDownloadTask.ProgressiveDownloadListener listener) {
		if(bound){
			return downloadService.downloadToFile(url, path, from, listener);
		}
		return null;
	}

	public static AsyncTask downloadProgressive(String url, String path, int from, int onePartSize, int maxBufferSize, ProgressiveDownloadTask.ProgressiveDownloadListener listener){
		if(bound){
			return downloadService.downloadProgressive(url, path, from, onePartSize, maxBufferSize ,listener);
		}
		return null;
	}

	static {
		connection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The binder must be a DownloadService.DownloadBinder, or this cast throws
				// ClassCastException.
				downloadService=((DownloadService.DownloadBinder) service).getService();
				bound = true;
				if(bindListener != null)
					bindListener.onBind();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only bound is cleared; downloadService keeps its old reference, but every
				// download method checks bound first.
				bound = false;
			}
		};
	}
}
