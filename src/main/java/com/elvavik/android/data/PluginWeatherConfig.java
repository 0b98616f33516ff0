/*
 * Keeps one weather plugin configuration per plugin id, caching instances in a static map keyed by
 * the id as a string. getInstance checks the cache, then WeatherConfigDB, then creates a blank
 * config, and in every case sets the id before caching. Later calls with the same id return the
 * same object, so setter changes are shared until saveConfig writes them back.
 */
package com.elvavik.android.data;

import android.content.Context;

import com.elvavik.android.db.WeatherConfigDB;
import com.elvavik.android.entity.PluginDetail;

import java.io.Serializable;
import java.util.HashMap;

public class PluginWeatherConfig implements Serializable {

	private static final long serialVersionUID = 3L;
	private static HashMap<String, PluginWeatherConfig> instancelist;
	/**
	 * Set by getInstance when the instance is first cached, and not serialized.
	 */
	private transient int PluginID;
	private PluginDetail detail;
	private int selectIndex;
	private int AreaID;
	private String ProvinceName;
	private String CityName;
	/**
	 * Example: the first getInstance(ctx, 3) misses key "3", then loads from the database or
	 * creates a blank config. A second call returns that cached object without touching the
	 * database.
	 */
	public static PluginWeatherConfig getInstance(Context context ,int ID){
		if(instancelist==null){
			instancelist = new HashMap<String, PluginWeatherConfig>();
		}
		PluginWeatherConfig instance = instancelist.get(String.valueOf(ID));
		if(instance==null){
			instance = WeatherConfigDB.get(context, ID);
			if(instance==null){
				instance = new PluginWeatherConfig();
			}
			// Without this, a config loaded from the database would report plugin id 0, because
			// deserialization leaves transient ints at their default.
			instance.PluginID = ID;
			instancelist.put(String.valueOf(ID), instance);
		}
		return instance;
	}
	private PluginWeatherConfig(){
		
	}
	public void saveConfig(Context context){
		WeatherConfigDB.save(context, this);
	}
	public int getPluginID() {
		return PluginID;
	}

	public int getSelectIndex() {
		return selectIndex;
	}
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
	public PluginDetail getDetail() {
		return detail;
	}
	public void setDetail(PluginDetail detail) {
		this.detail = detail;
	}
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	public int getAreaID() {
		return AreaID;
	}
	public void setAreaID(int areaID) {
		AreaID = areaID;
	}
	public String getProvinceName() {
		return ProvinceName;
	}
	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}

}
