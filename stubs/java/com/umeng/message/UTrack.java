/*
 * Stand-in for the Umeng push SDK's UTrack (SDK not available here). Records nothing.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static UTrack sInstance;

    public static synchronized UTrack getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UTrack();
        }
        return sInstance;
    }

    public void trackMsgClick(UMessage msg) {
    }
}
