/*
 * Builds a display list that keeps each lyric line whole. It copies every sentence with text plus
 * the last sentence, measures widths, and inserts a blank row where the singing pauses long
 * enough. format must run before getSentence, count or the highlight methods, since it creates the
 * list they read. Highlighting maps a playback time to a row through LyricUtils.
 */
package com.lansabex.android.sdk.lyric;

import java.util.ArrayList;

public class TrcMtvFormattedLyric implements FormattedLyric {

	private final TrcLyric mLyric;
	private final OnMeasureTextListener mListener;

	private ArrayList<TrcSentence> mListSentence;
	/**
	 * Set by setHighlightRowByTime; -1 when the time precedes the first row or the list is empty.
	 */
	private int mHighlightRow;
	
	public TrcMtvFormattedLyric(TrcLyric lyric, int viewWidth,
			OnMeasureTextListener listener) {
		mLyric = lyric;
		mListener = listener;
	}

	public Sentence getSentence(int row) {
		// A negative row, such as -1 from the highlight search, yields null instead of an index
		// error.
		if (row < 0 ) {
			return null;
		}
		return mListSentence.get(row);
	}
	
	public int count() {
		return mListSentence.size();
	}
	
	public FormattedLyric format() {
		if (mLyric == null) {
			return null;
		}
		int size = mLyric.count();
		long blankTimeStamp = 0;
		int blankDuration = 0;
		mListSentence = new ArrayList<TrcSentence>(size);
		for (int index = 0; index < size; index++) {
			TrcSentence sentence = (TrcSentence) mLyric.getSentence(index);
			if (index == size - 1) {
				doAppendSentence(sentence);
				continue;
			}
			int duration = sentence.getDuration();
			LrcSentence nextSentence = mLyric.getSentence(index + 1);
			if (sentence.getText().length() > 0) {
				doAppendSentence(sentence);
				// For a sung line, the gap runs from the end of its timed part to the next line's
				// start; for an empty line, its own duration counts as silence.
				duration = (int) (nextSentence.getTimeStamp() - (sentence.getTimeStamp() + sentence.getRealInnerDuration()));
			}
			if (duration > 0) {
				if (blankDuration == 0) {
					// The first positive gap of a run fixes where the blank row starts: a line at
					// 10000 with 3000 sung and the next at 22000 gives a 9000 gap starting at
					// 13000.
					blankTimeStamp = nextSentence.getTimeStamp() - duration;
				}
				blankDuration += duration;
			}
			if (nextSentence.getText().length() > 0) {
				// only gaps of at least 7 seconds get a blank line
				if (blankDuration >= 7000) {
					doAppendBlankText(blankTimeStamp, blankDuration);
				}
				// Gaps are summed only across empty lines, so reaching a line with text ends the
				// run.
				blankDuration = 0;
			}
		}
		LyricUtils.setSentenceLyricInfo(mListSentence, mLyric.getInfo());
		return this;
	}

	private void doAppendSentence(TrcSentence sentence) {
		TrcSentence targetSentence = new TrcSentence(sentence);
		mListSentence.add(targetSentence);
		targetSentence.setTextWidth(mListener.onMeasureText(sentence.getText()));
		targetSentence.calcRegionTextWidth(mListener);
	}
	
	private void doAppendBlankText(long timeStamp, int duration) {
		TrcSentence sentence = new TrcSentence(timeStamp, "", duration, 0, 0);
		mListSentence.add(sentence);
	}
	
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		for (LrcSentence sentence : mListSentence) {
			stringBuilder.append(sentence.toString());
		}
		return stringBuilder.toString();
	}
	
	@Override
	public int getHighlightRow() {
		return mHighlightRow;
	}

	@Override
	public int setHighlightRowByTime(long elapsedTime) {
		return mHighlightRow = LyricUtils.getHighlightRowByTime(mListSentence, elapsedTime);
	}
}
