/*
 * Stand-in for the Umeng social SDK's UMSocialService (SDK not available here). A share
 * always succeeds. Signing in to a platform answers with a local account whose uid and token
 * are made from the platform's name ("local_sina", "token_sina"); which platforms are signed
 * in is kept in the app's preferences. Results arrive on the main thread.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {

    private static final String PREFS_NAME = "socialize_accounts";
    private static final String EXPIRES_IN = "7776000";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private UMediaObject mShareMedia;

    UMSocialService() {
    }

    /**
     * The media kept here is never sent anywhere, whereas the SDK posts it to the chosen platform.
     */
    public void setShareMedia(UMediaObject shareMedia) {
        mShareMedia = shareMedia;
    }

    public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
        listener.onStart();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, StatusCode.ST_CODE_SUCCESSED);
            }
        });
    }

    /**
     * Unlike the SDK, this opens no platform authorization screen and makes no network call, so
     * onError and onCancel are never reached.
     */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        getPreferences(context).edit().putBoolean(platform.name(), true).commit();
        final Bundle value = new Bundle();
        value.putString("uid", getUid(platform));
        value.putString("access_token", getAccessToken(platform));
        value.putString("expires_in", EXPIRES_IN);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(value, platform);
            }
        });
    }

    /**
     * screen_name just repeats the uid here, whereas the SDK returns the platform's real profile
     * fields.
     */
    public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final UMDataListener listener) {
        listener.onStart();
        final Map<String, Object> info = new HashMap<String, Object>();
        info.put("uid", getUid(platform));
        info.put("access_token", getAccessToken(platform));
        info.put("screen_name", getUid(platform));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(StatusCode.ST_CODE_SUCCESSED, info);
            }
        });
    }

    public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeClientListener listener) {
        listener.onStart();
        getPreferences(context).edit().remove(platform.name()).commit();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(StatusCode.ST_CODE_SUCCESSED);
            }
        });
    }

    public boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        return getPreferences(context).getBoolean(platform.name(), false);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getUid(SHARE_MEDIA platform) {
        return "local_" + platform.name().toLowerCase(Locale.US);
    }

    private static String getAccessToken(SHARE_MEDIA platform) {
        return "token_" + platform.name().toLowerCase(Locale.US);
    }
}
