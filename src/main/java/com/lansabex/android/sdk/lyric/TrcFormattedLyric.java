/*
 * Wraps word-timed lyric lines to the view width, splitting each over-wide line into several
 * TrcSentence rows whose start times and durations are carved out of the original line's timing.
 * doFormatSentence drives the splitting, and doAppendFormattedTrcText builds each piece, asking
 * the original sentence for the regions covering that character range. Lines without timing
 * regions fall back to the inherited formatting.
 */
package com.lansabex.android.sdk.lyric;

import java.util.ArrayList;

public class TrcFormattedLyric extends LrcFormattedLyric {

	public TrcFormattedLyric(TrcLyric lyric, int viewWidth, OnMeasureTextListener listener) {
		super(lyric, viewWidth, listener);
	}

	@Override
	protected void doFormatSentence(LrcSentence source, int row) {
		TrcSentence sentence = (TrcSentence) source;
		ArrayList<TrcTimeRegion> regionList = sentence.getRegions();
		if (regionList == null) {
			super.doFormatSentence(source, row);
		} else {
			String text = sentence.getText();
			long timeStamp = sentence.getTimeStamp();
			int duration = sentence.getDuration();
			int textWidth = mListener.onMeasureText(text);
			if (textWidth > mViewWidth) {
				int index = 0;
				// rate picks the split strategy. Width 250 in a 100-wide view gives 2.5, so
				// doGetAsLongAsPossible is used; once the remainder is at most twice the width,
				// doGetStringCountAtMiddle is used instead.
				float rate = (float)textWidth / mViewWidth;
				while (true) {
					int stringCountIndex;
					if (rate <= 2) {
						stringCountIndex = doGetStringCountAtMiddle(text);
					} else {
						stringCountIndex = doGetAsLongAsPossible(text);
					}
					String extract = text.substring(0, stringCountIndex);
					text = text.substring(stringCountIndex);
					int intervalTime = doAppendFormattedTrcText(extract, timeStamp, index, row, duration, false, mListener.onMeasureText(extract));
					// Each piece starts where the previous piece's returned duration ended, and
					// index keeps the piece's character offset in the original text for
					// putRegionByRange.
					timeStamp += intervalTime;
					duration -= intervalTime;
					index += stringCountIndex;
					textWidth = mListener.onMeasureText(text);
					if (textWidth <= mViewWidth) {
						doAppendFormattedTrcText(text, timeStamp, index, row, duration, true, textWidth);
						break;
					}
					rate = (float)textWidth / mViewWidth;
				}
			} else {
				doAppendFormattedTrcText(text, timeStamp, 0, row, duration, true, textWidth);
			}
		}
	}
	
	private int doAppendFormattedTrcText(String text, long timeStamp, int start, int row, int duration, boolean isComplete, int textWidth) {
		TrcSentence extractSentence = new TrcSentence(timeStamp, text, 0, row, textWidth);
		TrcSentence originalSentence = (TrcSentence)mLyric.getSentence(row);
		int regionInfo[] = originalSentence.putRegionByRange(extractSentence, start, text.length());
		if (!isComplete) {
			// For a non-final piece, regionInfo[0] becomes its duration unless it reaches the
			// remaining duration, in which case half the remainder is used: remaining 4000 with
			// 5000 gives 2000.
			if (regionInfo[0] >= duration) {
				duration = duration >> 1;
			} else {
				duration = regionInfo[0];
			}
		}
		// The clamp keeps a piece from being stored with zero or negative duration.
		if (duration <= 0) {
			duration = 1;
		}
		extractSentence.setDuration(duration);
		// When regionInfo[1] is positive, the first character is dropped from the displayed text
		// after the regions have been assigned.
		if (regionInfo[1] > 0) {
			text = text.substring(1);
			extractSentence.setText(text);
		}
		extractSentence.calcRegionTextWidth(mListener);
		mListSentence.add(extractSentence);
		return duration;
	}
	
	/**
	 * Overridden so the inherited formatting path also fills the list with TrcSentence rows.
	 */
	@Override
	protected void doAppendFormattedText(String text, long timeStamp, int innerDuration, int row, int duration) {
		TrcSentence sentence = new TrcSentence(timeStamp, text, innerDuration, row, duration);
		mListSentence.add(sentence);
	}
}
