/*
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig (SDK not available here).
 * Keeps the channel name it is given and reports it back.
 */
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {

    private static String sChannel;

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static String getChannel(Context context) {
        return sChannel;
    }
}
