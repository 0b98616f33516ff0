/*
 * Stand-in for the Tencent QQ Connect SDK's Tencent entry point (SDK not available here).
 * login signs in a local account whose openid and token are made from the platform's name
 * ("local_qq", "token_qq") and answers on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static final long EXPIRES_IN = 7776000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mOpenId;
    private String mAccessToken;
    private long mExpiresIn;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        mOpenId = "local_qq";
        mAccessToken = "token_qq";
        mExpiresIn = EXPIRES_IN;
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", mOpenId);
            response.put("access_token", mAccessToken);
            response.put("expires_in", mExpiresIn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    public void logout(Context context) {
        mOpenId = null;
        mAccessToken = null;
        mExpiresIn = 0;
    }

    public boolean isSessionValid() {
        return mAccessToken != null;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public long getExpiresIn() {
        return mExpiresIn;
    }
}
