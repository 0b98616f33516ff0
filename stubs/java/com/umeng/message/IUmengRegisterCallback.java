/*
 * Stand-in for the Umeng push SDK's IUmengRegisterCallback (SDK not available here).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}
