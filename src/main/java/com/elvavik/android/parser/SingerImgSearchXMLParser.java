/*
 * Builds a SingerImgSearchResult from the XML in one pass. Two values are carried between tags:
 * the ip taken from the result element and the artist opened most recently. Each artist tag
 * creates an entity bound to the ip seen so far. Each pic tag that follows attaches to that
 * artist, either as a direct URL or as a set of picture keys.
 */
package com.elvavik.android.parser;

import android.util.Xml;

import com.elvavik.android.entity.SingerImgListEntity;
import com.elvavik.android.entity.SingerImgSearchResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads a singer picture search answer:
 * &lt;result ip=".."&gt;&lt;artist artist=".." title=".." allname=".." album=".."&gt;&lt;pic id=".." url=".."/&gt;
 * ...&lt;/artist&gt;&lt;/result&gt;. A pic without url carries the keys of a picture under ip instead.
 */
public class SingerImgSearchXMLParser {

	public static SingerImgSearchResult parse(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		SingerImgSearchResult result = new SingerImgSearchResult();
		// The result tag must come before the artists; an artist seen earlier is built with a null
		// ip.
		String ipAddr = null;
		SingerImgListEntity artist = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = parser.getName();
			if ("result".equals(tag)) {
				ipAddr = parser.getAttributeValue(null, "ip");
			} else if ("artist".equals(tag)) {
				// The new artist replaces the previous one, so the pics that follow belong to it.
				artist = new SingerImgListEntity(ipAddr);
				artist.setArtist(parser.getAttributeValue(null, "artist"));
				artist.setTitle(parser.getAttributeValue(null, "title"));
				artist.setAllname(parser.getAttributeValue(null, "allname"));
				artist.setAlbum(parser.getAttributeValue(null, "album"));
				result.getArtistList().add(artist);
			} else if ("pic".equals(tag) && artist != null) {
				String id = parser.getAttributeValue(null, "id");
				String url = parser.getAttributeValue(null, "url");
				// Whether url is present decides the form: with a url the pic becomes a
				// SingerImgEntity, without one its id and four key attributes go to addPic.
				if (url != null) {
					artist.getPicList().add(artist.new SingerImgEntity(id, url));
				} else {
					artist.addPic(id, parser.getAttributeValue(null, "musicId"),
							parser.getAttributeValue(null, "pictureId"),
							parser.getAttributeValue(null, "trackNumber"),
							parser.getAttributeValue(null, "tailNumber"));
				}
			}
		}
		return result;
	}
}
