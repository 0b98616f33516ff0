package com.lansabex.android.sdk.lib.util;

import android.util.Log;

/**
 * A message holding '%' is a String.format pattern for the arguments; otherwise the arguments are
 * appended to it.
 */
public class LogUtils {
    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        if (format != null && format.indexOf('%') != -1) {
            try {
                return String.format(format, args);
            } catch (Exception e) {
                // not a valid pattern: fall through and append
            }
        }
        StringBuilder builder = new StringBuilder(String.valueOf(format));
        for (Object arg : args) {
            builder.append(arg);
        }
        return builder.toString();
    }
}
