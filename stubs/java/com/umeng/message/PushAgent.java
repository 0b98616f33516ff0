/*
 * Stand-in for the Umeng push SDK's PushAgent (SDK not available here). The device token is
 * made here once and kept in the app's preferences; enable and disable answer their callbacks
 * on the main thread, and a disabled agent receives no messages. Messages reach the handlers set
 * here through getMessageHandler() and getNotificationClickHandler().
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {

    private static final String PREFS_NAME = "push_agent";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ENABLED = "enabled";

    private static PushAgent sInstance;

    private final SharedPreferences mPreferences;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mNotificationClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    /**
     * Empty in this stub, whereas the Umeng SDK records the app start here.
     */
    public void onAppStart() {
    }

    public void enable(final IUmengRegisterCallback callback) {
        String registrationId = getRegistrationId();
        if (registrationId.length() == 0) {
            // Unlike the Umeng SDK, whose push servers issue the device token, this stub registers
            // with no server and uses a random local id.
            registrationId = UUID.randomUUID().toString().replace("-", "");
            mPreferences.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
        }
        mPreferences.edit().putBoolean(KEY_ENABLED, true).commit();
        final String id = registrationId;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRegistered(id);
            }
        });
    }

    public void disable(final IUmengUnregisterCallback callback) {
        final String id = getRegistrationId();
        mPreferences.edit().putBoolean(KEY_ENABLED, false).commit();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUnregistered(id);
            }
        });
    }

    boolean isEnabled() {
        return mPreferences.getBoolean(KEY_ENABLED, false);
    }

    public boolean isRegistered() {
        return getRegistrationId().length() > 0;
    }

    public String getRegistrationId() {
        return mPreferences.getString(KEY_REGISTRATION_ID, "");
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return mNotificationClickHandler;
    }
}
