/*
 * Keeps one shared AlarmPluginConfig per plugin id, loading it from AlarmConfigDB on first request
 * or creating a blank one, so repeated calls get the same object.
 */
package com.elvavik.android.controller;

import android.content.Context;

import com.elvavik.android.data.AlarmPluginConfig;
import com.elvavik.android.db.AlarmConfigDB;

import java.util.HashMap;

public class AudioComponentController {

	private static HashMap<String,AlarmPluginConfig> instancelist;
	
	public static AlarmPluginConfig getInstance(Context context,int pluginId){
		if(instancelist == null){
			instancelist = new HashMap<String,AlarmPluginConfig>();
		}
		AlarmPluginConfig apc = instancelist.get(String.valueOf(pluginId));
		if(apc==null){
			apc = AlarmConfigDB.get(context,pluginId);
			if(apc==null){
				apc = new AlarmPluginConfig();
			}
			// The id is set even on a config loaded from the database, so the cached object always
			// matches its key.
			apc.setPluginID(pluginId);
			instancelist.put(String.valueOf(pluginId), apc);
		}
		return apc;
	}
}
