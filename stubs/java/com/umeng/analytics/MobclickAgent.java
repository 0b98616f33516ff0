/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (SDK not available here).
 * Records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setSessionContinueMillis(long interval) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
