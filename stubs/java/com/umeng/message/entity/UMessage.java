/*
 * Stand-in for the Umeng push SDK's UMessage (SDK not available here): one pushed message.
 */
package com.umeng.message.entity;

/**
 * Holds only some of the SDK's message fields; activity and extra are absent.
 */
public class UMessage {

    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";

    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_URL = "go_url";
    public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    public String display_type = DISPLAY_TYPE_NOTIFICATION;
    public String after_open = NOTIFICATION_GO_APP;
    public int builder_id;
    public String title;
    public String text;
    public String url;
    public String custom;
}
