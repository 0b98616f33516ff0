/*
 * Reads XML, from a file path or a stream, into a map from each <string> element's first attribute
 * value to that element's text.
 */
package com.lansabex.android.sdk.lib.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtils {
    private static final String LOG_TAG = XmlUtils.class.getSimpleName();
    private static final String ENCODE = "utf-8";
    private static final String XML_TAG_ITEM_TAG = "string";

    /**
     * The stream is closed in the finally block whether parsing succeeds or throws.
     */
    public static Map<String, String> parse(String xmlPath) throws XmlPullParserException,
            IOException {
        InputStream inputStream = new FileInputStream(xmlPath);
        try {
            return parse(inputStream);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Walks the pull events to END_DOCUMENT, and only START_TAG events named "string" are used.
     * Attribute index 0 is read whatever its name, so <string name="a">x</string> yields a -> x. A
     * repeated key keeps the last value, and nextText throws XmlPullParserException if the element
     * holds child tags.
     */
    public static Map<String, String> parse(InputStream inputStream) throws XmlPullParserException, IOException {
        Map<String, String> resultMap = new HashMap<String, String>();
        XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
        xmlPullParser.setInput(inputStream, ENCODE);
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    if (xmlPullParser.getName().equals(XML_TAG_ITEM_TAG)) {
                        String key = xmlPullParser.getAttributeValue(0);
                        String value = xmlPullParser.nextText();
                        if(key != null) {
                            resultMap.put(key, value);
                        }
                    }
                    break;
                }
            }
            eventType = xmlPullParser.next();
        }
        return resultMap;
    }
}
