/*
 * Asks PluginDownloadService to start or cancel an alarm plugin download through explicit intents
 * sent with startService, so no binding is needed. The action string picks the operation, and the
 * plugin, plus the url when starting, travel as extras under fixed keys that the service reads.
 */
package com.elvavik.android.service.helper;

import android.content.Context;
import android.content.Intent;

import com.elvavik.android.entity.PluginEntity;
import com.elvavik.android.service.PluginDownloadService;

public class PluginDownloadServiceHelper {

	/**
	 * The action string selects start.
	 */
	public static void downloadAlarmPlugin(Context ctx, String url , PluginEntity plugin){
		Intent intent = new Intent(ctx,PluginDownloadService.class);
		intent.setAction("com.plugindown.service.action.alram.start");
		intent.putExtra("url", url);
		intent.putExtra("plugin", plugin);
		// startService creates the service if it is not running and delivers this intent to it.
		ctx.startService(intent);
	}
	
	public static void cancleAlarmPluginDownload(Context ctx ,PluginEntity plugin){
		Intent intent = new Intent(ctx,PluginDownloadService.class);
		intent.setAction("com.plugindown.service.action.alram.stop");
		intent.putExtra("plugin", plugin);
		ctx.startService(intent);
	}
	
}
