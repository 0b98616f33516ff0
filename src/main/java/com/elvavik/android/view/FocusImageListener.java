/*
 * Callback that receives the index and id of a clicked item.
 */
package com.elvavik.android.view;

public interface FocusImageListener {
	public void focusImageOnItemClick(int index, long id);
}
