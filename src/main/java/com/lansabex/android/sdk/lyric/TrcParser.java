/*
 * Parses word-timed lyric text in which each "<number>" tag gives the duration of the text up to
 * the next tag. The tags become TrcTimeRegion entries and are stripped from the displayed text.
 * Line and timestamp handling is inherited; this class supplies the TrcLyric instance, the
 * per-sentence parsing and the last sentence's duration.
 */
package com.lansabex.android.sdk.lyric;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrcParser extends LrcParser {

	private static final Pattern PATTERN = Pattern.compile("<(\\d+?)>");

	@Override
	protected Lyric onCreateLyricInstance(String filePath) {
		return new TrcLyric(filePath);
	}
	
	@Override
	protected TrcSentence parseSentence(long timeStamp, String text) {
		TrcSentence sentence = new TrcSentence();
		sentence.setTimeStamp(timeStamp);
		StringBuilder realText = new StringBuilder();
		Matcher matcher = PATTERN.matcher(text);
		int offsetStart = 0;
		int time = 0;
		// Example: "<300>Hel<200>lo" yields regions (3, 300) and (2, 200) and text "Hello". Text
		// before the first tag, or after a zero or unparsable tag, gets no region and is left out.
		while (matcher.find()) {
			if (time > 0) {
				String subText = text.substring(offsetStart, matcher.start());
				realText.append(subText);
				sentence.addRegion(new TrcTimeRegion(subText.length(), time));
			}
			time = 0;
			try {
				time = Integer.parseInt(matcher.group(1).trim());
			} catch (NumberFormatException e) {
				// an unparsable time tag counts as zero
			}
			offsetStart = matcher.end();
		}
		if (time > 0) {
			String subText = text.substring(offsetStart);
			realText.append(subText);
			sentence.addRegion(new TrcTimeRegion(subText.length(), time));
		}
		// If no tag had a positive time, the raw text is kept, tags included.
		if (sentence.getRegions() == null) {
			sentence.setText(text);
		} else {
			sentence.setText(realText.toString());
		}
		return sentence;
	}
	
	@Override
	protected long getLastSentenceDuration(LrcSentence lastSentence, long lastSentenceTimeStamp) {
		TrcSentence lastTrcSentence = (TrcSentence) lastSentence;
		long lastDuration = 0;
		long sentenceTimeStamp = lastSentence.getTimeStamp();
		ArrayList<TrcTimeRegion> regionList = lastTrcSentence.getRegions();
		// Without regions, the result is 5000 when the sentence starts after the given timestamp,
		// otherwise the difference between the two; with regions, it is the sum of the region
		// durations.
		if (regionList == null) {
			lastDuration = sentenceTimeStamp > lastSentenceTimeStamp ? 5 * 1000 : lastSentenceTimeStamp - sentenceTimeStamp;
		} else {
			for (TrcTimeRegion region : regionList) {
				lastDuration += region.getDuration();
			}
		}
		return lastDuration;
	}
}
