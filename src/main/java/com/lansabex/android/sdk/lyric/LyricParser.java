/*
 * Reads a lyric file and builds a Lyric from it, choosing the parser subclass from the text after
 * the last dot in the path. parse looks up that class, creates an instance and calls doParse,
 * which opens the file and hands the reader to parseFromBufferedReader. That method calls the
 * three abstract hooks in order: create the lyric, parse each trimmed non-blank line, then fill
 * durations once the sentences are sorted.
 */
package com.lansabex.android.sdk.lyric;

import com.lansabex.android.sdk.lib.stream.ZhInputStreamReader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

public abstract class LyricParser {

	/**
	 * Keys are matched case-sensitively, so a path ending in ".LRC" finds no parser.
	 */
	private static final HashMap<String, Class<? extends LyricParser>> PASER_MAP;

	static {
		PASER_MAP = new HashMap<String, Class<? extends LyricParser>>();
		PASER_MAP.put("lrc", LrcParser.class);
		PASER_MAP.put("trc", TrcParser.class);
		
	}
	
	public static Lyric parse(String location) {
		Lyric lyric = null;
		try {
			// An unmapped suffix makes get return null, and the exception that follows is
			// swallowed, so parse returns null.
			lyric = PASER_MAP.get(getSuffix(location)).newInstance().doParse(location);
		} catch (Exception e) {
		}
		return lyric;
	}

	private static String getSuffix(String location) {
		int suffixIndex = location.lastIndexOf(".");
		String suffix = "";
		if (suffixIndex > -1) {
			suffix = location.substring(suffixIndex + 1);
		}
		return suffix;
	}
	
	protected final Lyric doParse(String location) {
		Lyric lyric = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new ZhInputStreamReader(new FileInputStream(location)));
			lyric = parseFromBufferedReader(reader, location);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lyric;
	}
	
	public final Lyric parseFromBufferedReader(BufferedReader reader, String filePath) throws Exception {
		String line = null;
		Lyric lyric = onCreateLyricInstance(filePath);
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() > 0) {
				onParseLine(lyric, line);
			}
		}
		// Sorting comes first so the duration hook sees the sentences in compareTo order rather
		// than file order.
		Collections.sort(lyric.getSentences());
		onFillSentenceDuration(lyric);
		return lyric;
	}
	
	protected abstract Lyric onCreateLyricInstance(String filePath);
	protected abstract void onParseLine(Lyric lyric, String line) throws Exception;
	protected abstract void onFillSentenceDuration(Lyric lyric);
}
