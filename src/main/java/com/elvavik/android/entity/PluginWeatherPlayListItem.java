/*
 * A single play list entry whose FName is read by PluginWeatherGetResult.getPlayList.
 */
package com.elvavik.android.entity;

public class PluginWeatherPlayListItem {
	public String FName;
}
