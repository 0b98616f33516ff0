/*
 * Formats a millisecond duration as a clock string for display.
 */
package com.lansabex.android.sdk.lib.util;

import java.util.Locale;

public class DateUtils {

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(long millSec) {
        // Negative input is clamped to 0, so it prints "00:00". For example, 3725000 ms gives 3725
        // s, which is hour 1, minute 2 and second 5, printed as "1:02:05".
        long totalSec = Math.max(0, millSec) / 1000;
        long hour = totalSec / 3600;
        long minute = totalSec / 60 % 60;
        long second = totalSec % 60;
        if (hour > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }
}
