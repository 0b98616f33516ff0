/*
 * Stores per-plugin on/off values in PreferenceUtil under PREFIX plus the plugin id. It also
 * builds a comma-separated string of the content ids of enabled plugins, which stays in a static
 * field until the next rebuild.
 */
package com.elvavik.android.db;

import android.content.Context;

import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.entity.PluginEntity;
import com.elvavik.android.utils.PreferenceUtil;

import java.util.List;

public class PluginSwitchDB {
	public static final String PREFIX = "plugin_" ;
	private static String pluginsOrderList = "" ;
	
	public static void setSwitch(Context context,int id,int on_off) {
		String key = PREFIX + id ;
		PreferenceUtil.getInstance(context).putInt(key, on_off);
	}
	
	public static int getSwitch(Context context,int id) {
		String key = PREFIX + id ;
        // Returns 0 when the switch was never set, and the list builder treats 0 as off.
        return PreferenceUtil.getInstance(context).getInt(key, 0);
	}

    public static void updatePluginOderList(Context context,List<PluginEntity> list){
    	pluginsOrderList = "" ;
        for(PluginEntity entity : list){
            // An entry is kept only when it is non-null, its type is at most mMaxPluginTypeSupport
            // and is neither 1 nor 3, and its switch is exactly 1. For example, two kept entries
            // with content ids 7 and 9 give "7,9".
            if(entity != null && entity.getType() <= ElvaVikBaseData.mMaxPluginTypeSupport 
            		&& entity.getType() != 1 
            		&& entity.getType() != 3
            		){
                int switchInfo = getSwitch(context,entity.getId());
                if(switchInfo == 1) {
                    // A comma is added only before items after the first.
                    if(pluginsOrderList.length() > 0)
                    	pluginsOrderList +=",";
                    pluginsOrderList += entity.getContentId();
                }
            }
        }
    }

    public static String getPluginOrderList(){
        return pluginsOrderList;
    }
}
