/*
 * Looks only at start tags. It takes author from the plugin element and adds one AlarmPackage,
 * with its name and dir, for each package element. Attributes that are absent come back null, and
 * other elements are ignored. The stream is closed in the finally block even when parsing throws,
 * so the caller must not use it afterwards.
 */
package com.elvavik.android.parser;

import android.util.Xml;

import com.elvavik.android.entity.AlarmPackage;
import com.elvavik.android.entity.AlarmPlugin;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the config.xml of a voice plugin:
 * &lt;plugin author=".."&gt;&lt;package name=".." dir=".."/&gt;...&lt;/plugin&gt;
 */
public class AlarmPluginXmlParser {

	public static AlarmPlugin parse(InputStream inputStream, String encoding) throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, encoding);
			AlarmPlugin plugin = new AlarmPlugin();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("plugin".equals(parser.getName())) {
					plugin.setAuthor(parser.getAttributeValue(null, "author"));
				} else if ("package".equals(parser.getName())) {
					AlarmPackage pkg = new AlarmPackage();
					pkg.setName(parser.getAttributeValue(null, "name"));
					pkg.setDir(parser.getAttributeValue(null, "dir"));
					// Packages keep document order; repeated entries are all kept.
					plugin.listPackages().add(pkg);
				}
			}
			return plugin;
		} finally {
			inputStream.close();
		}
	}
}
