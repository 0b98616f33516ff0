/*
 * Supplies constant action strings and numeric ids, builds plain action intents and an
 * activity-launching PendingIntent, and clears the app's notifications.
 */
package com.elvavik.android.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationUtils
{
	public static final String NOTIFI_ACT_TOOGLE = "com.ttfm.action.player.toogle";
	public static final String NOTIFI_ACT_NEXT = "com.ttfm.action.player.next";
	public static final String NOTIFI_ACT_EXIT = "com.ttfm.action.player.exit";
	
	public static final int NOTIFI_ID_TOOGLE = 1;
	public static final int NOTIFI_ID_NEXT= 2;
	public static final int NOTIFI_ID_EXIT = 3;
	
	/**
	 * The context is unused; the intent carries only the action, with no target component or
	 * extras.
	 */
	public static Intent getActionIntent(Context context, String action)
	{
		Intent clickedIntent;
		clickedIntent = new Intent(action);
		return clickedIntent;
	}
	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls for the same class reuse one
	 * PendingIntent and update it instead of creating another.
	 */
	public static PendingIntent getIntent(Context context, Class<?> cls)
	{
		PendingIntent pendingintent = null;
		//标志：若该activity已在栈顶则不创建新的，重用已有的
		pendingintent = PendingIntent.getActivity(context, 0, new Intent(context, cls).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingintent;
	}
	
	public static void removeAll(Context context)
	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Cancels every notification this app has posted, not only the player's.
		notificationManager.cancelAll();
	}
}
