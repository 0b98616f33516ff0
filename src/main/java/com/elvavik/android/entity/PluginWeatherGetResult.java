/*
 * Holds a play list of items and an area id, and can list the item names.
 */
package com.elvavik.android.entity;

public class PluginWeatherGetResult {
	private PluginWeatherPlayListItem[] PlayList;
	private int AreaID;
	
	/**
	 * Maps each item to its FName in order. PlayList must be non-null, or reading its length
	 * throws NullPointerException.
	 */
	public String[] getPlayList() {
		String[] arr = new String[PlayList.length];
		for ( int i = 0; i < PlayList.length; i++ ) {
			arr[i] = PlayList[i].FName;
		}
		return arr;
	}
	
	public int getAreaID() {
		return AreaID;
	}
	public void setAreaID(int areaID) {
		AreaID = areaID;
	}
}
