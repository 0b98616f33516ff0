/*
 * Stand-in for the Umeng social SDK's SHARE_MEDIA (SDK not available here): the platforms
 * the app shares to and signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QZONE, WEIXIN, WEIXIN_CIRCLE
}
