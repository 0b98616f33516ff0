/*
 * A word-timed lyric whose format picks between line wrapping (type 1) and unwrapped karaoke rows
 * with blank gap lines (type 2).
 */
package com.lansabex.android.sdk.lyric;

public class TrcLyric extends LrcLyric {

	public TrcLyric(String filePath) {
		super(filePath);
	}
	
	@Override
	public FormattedLyric format(int formatType, int viewWidth, OnMeasureTextListener listener) {
		FormattedLyric lyric = null;
		// Any other format type returns null.
		switch (formatType) {
		case 1:
			lyric = new TrcFormattedLyric(this, viewWidth, listener).format();
			break;
		case 2:
			lyric = new TrcMtvFormattedLyric(this, viewWidth, listener).format();
			break;
		}
		return lyric;
	}
}
