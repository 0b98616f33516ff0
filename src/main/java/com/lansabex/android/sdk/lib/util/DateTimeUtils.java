package com.lansabex.android.sdk.lib.util;

public class DateTimeUtils {

    /**
     * Parses a lyric time tag "mm:ss", "mm:ss.xx" or "hh:mm:ss.xx" (also with ':' before the
     * fraction) into milliseconds; returns Long.MIN_VALUE when the tag is not a time.
     */
    public static long parseTimeTag(String tag) {
        try {
            String[] fields = tag.trim().split(":");
            long fraction = 0;
            String last = fields[fields.length - 1];
            int dot = last.indexOf('.');
            if (dot != -1) {
                fields[fields.length - 1] = last.substring(0, dot);
                fraction = parseFraction(last.substring(dot + 1));
            } else if (fields.length == 3) {
                // "mm:ss:xx", the fraction written after a second colon
                fraction = parseFraction(last);
                fields = new String[] {fields[0], fields[1]};
            }
            if (fields.length < 2 || fields.length > 3) {
                return Long.MIN_VALUE;
            }
            long seconds = 0;
            for (String field : fields) {
                long value = Long.parseLong(field.trim());
                if (value < 0) {
                    return Long.MIN_VALUE;
                }
                seconds = seconds * 60 + value;
            }
            return seconds * 1000 + fraction;
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
    }

    /** "5" is 500 ms, "05" 50 ms, "005" 5 ms */
    private static long parseFraction(String text) {
        text = text.trim();
        if (text.length() == 0) {
            return 0;
        }
        if (text.length() > 3) {
            text = text.substring(0, 3);
        }
        long value = Long.parseLong(text);
        for (int i = text.length(); i < 3; i++) {
            value *= 10;
        }
        return value;
    }
}
