/*
 * Stores one read flag per tip key in preferences through PreferenceUtil; a key that was never set
 * reads as false.
 */
package com.elvavik.android.db;

import android.content.Context;

import com.elvavik.android.utils.PreferenceUtil;

public class TipsReadPreference {
	
	/**帮助*/
	public static final String TIPS_AUDIOCOMP_HELP = "tips_about_plugin";

	public static void setTipsReadState(Context context,String key,boolean state) {
		PreferenceUtil.getInstance(context).putBoolean(key, state);
	}

	public static boolean getTipsReadState(Context context,String key) {
		return PreferenceUtil.getInstance(context).getBoolean(key, false);
	}

}
