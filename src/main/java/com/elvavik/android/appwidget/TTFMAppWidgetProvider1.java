/*
 * Holds one lazily created provider instance shared across the process; getInstance is
 * synchronized so concurrent first calls still share it.
 */
package com.elvavik.android.appwidget;

import android.appwidget.AppWidgetProvider;

/**
 * 桌面小部件
 */
public class TTFMAppWidgetProvider1 extends AppWidgetProvider {

	private static TTFMAppWidgetProvider1 instance;

	public static synchronized TTFMAppWidgetProvider1 getInstance() {
		if (instance == null) {
			instance = new TTFMAppWidgetProvider1();
		}
		return instance;
	}
}
