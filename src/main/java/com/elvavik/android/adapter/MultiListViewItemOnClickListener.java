/*
 * Contract for reporting a click on a view inside a list row, with its position and id.
 */
package com.elvavik.android.adapter;

import android.view.View;

/**
 * 监听ListView内部多个不同的View
 */

public interface MultiListViewItemOnClickListener {
	public void onItemClick(View view, int position, long id);
}
