/*
 * Turns an XML string into a LyricSearchResult. One LyricEntity is added for each lrc start tag,
 * in document order, with its four attributes copied as strings. Absent attributes are null, and
 * all other elements are skipped.
 */
package com.elvavik.android.parser;

import android.util.Xml;

import com.elvavik.android.entity.LyricEntity;
import com.elvavik.android.entity.LyricSearchResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads a lyric search answer: &lt;result&gt;&lt;lrc id=".." title=".." artist=".." trc="0"/&gt;...&lt;/result&gt;.
 * An empty result means no lyric was found.
 */
public class LyricSearchXMLParser {

	public static LyricSearchResult parse(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		LyricSearchResult result = new LyricSearchResult();
		// A document with no lrc elements gives an empty list, not null; malformed XML throws
		// XmlPullParserException.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "lrc".equals(parser.getName())) {
				LyricEntity lyric = new LyricEntity();
				lyric.setLrcID(parser.getAttributeValue(null, "id"));
				lyric.setTitle(parser.getAttributeValue(null, "title"));
				lyric.setArtist(parser.getAttributeValue(null, "artist"));
				lyric.setTrc(parser.getAttributeValue(null, "trc"));
				result.getLrc_list().add(lyric);
			}
		}
		return result;
	}
}
