/*
 * One timed lyric line, ordered by comparison, exposing its timing, text, source row and measured
 * widths.
 */
package com.lansabex.android.sdk.lyric;

public interface Sentence extends Comparable<Sentence> {

	long getTimeStamp();
	long getOffsetAdjustTimeStamp();
	String getText();
	int getDuration();
	
	int getUnFormattedRow();
	
	void setLyricInfo(LyricInfo lyricInfo);
	
	int getTextWidth();
	int getSeperateWidth(int position);
}
