/*
 * Stand-in for the Umeng push SDK's IUmengUnregisterCallback (SDK not available here).
 */
package com.umeng.message;

public interface IUmengUnregisterCallback {

    void onUnregistered(String registrationId);
}
