/*
 * Static helpers for null-safe text checks, ASCII-only character tests and mapping a playback time
 * onto a sorted sentence list.
 */
package com.lansabex.android.sdk.lyric;

import java.util.Collections;
import java.util.List;

public final class LyricUtils {

	/**
	 * Reused search probe whose timestamp is overwritten on each lookup.
	 */
	private static final LrcSentence TARGET_SENTENCE = new LrcSentence(0, "", 0, 0, 0);
	
	public static CharSequence null2Empty(CharSequence value) {
		return value == null ? "" : value;
	}
	
	public static boolean isEmpty(CharSequence value) {
		return value == null || value.length() == 0;
	}
	
	public static boolean isLetterOrDigit(char c) {
		return isLetter(c) || isDigit(c);
	}
	
	public static boolean isLetter(char c) {
		return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z');
	}
	
	public static boolean isDigit(char c) {
		return '0' <= c && c <= '9';
	}
	
	/**
	 * Returns the row found by binarySearch, or the row just before the insertion point when there
	 * is no exact match. Example: timestamps 0, 1000 and 2000 with time 1500 give -3, insertion
	 * point 2, row 1. A time before the first sentence, or an empty list, gives -1.
	 */
	public static int getHighlightRowByTime(List<? extends Sentence> listSentence, long elapsedtime) {
		TARGET_SENTENCE.setTimeStamp(elapsedtime);
		int highlightRow = Collections.binarySearch(listSentence, TARGET_SENTENCE);
		if (highlightRow < 0) {
			int anchorRow = -(highlightRow + 1);
			highlightRow = anchorRow - 1;
		}
		int size = listSentence.size();
		if (highlightRow >= size) {
			highlightRow = size - 1;
		}
		return highlightRow;
	}
	
	public static void setSentenceLyricInfo(List<? extends Sentence> listSentence, LyricInfo info) {
		for (Sentence sentence : listSentence) {
			sentence.setLyricInfo(info);
		}
	}
}
