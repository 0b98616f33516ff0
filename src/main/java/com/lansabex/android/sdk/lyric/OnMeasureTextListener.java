/*
 * Supplies a measured width for a string, compared against view width.
 */
package com.lansabex.android.sdk.lyric;

public interface OnMeasureTextListener {

	int onMeasureText(String text);
}
