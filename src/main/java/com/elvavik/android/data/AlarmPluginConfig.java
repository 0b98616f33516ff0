/*
 * Holds one alarm plugin's settings: its plugin id, selected index and plugin detail. saveConfig
 * hands the whole object to AlarmConfigDB with a Context, so it stores whatever the setters have
 * filled in at that point.
 */
package com.elvavik.android.data;

import android.content.Context;

import com.elvavik.android.db.AlarmConfigDB;
import com.elvavik.android.entity.PluginDetail;

import java.io.Serializable;

public class AlarmPluginConfig implements Serializable {

	private static final long serialVersionUID = 5L;
	private int pluginID;
	private int selectIndex;
	private PluginDetail detail;
	/**
	 * Set all fields before calling this, because the object is saved as one unit.
	 */
	public void saveConfig(Context context){
		AlarmConfigDB.save(context, this);
	}
	public int getPluginID() {
		return pluginID;
	}
	public void setPluginID(int pluginID) {
		this.pluginID = pluginID;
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

}
