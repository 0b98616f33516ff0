/*
 * Stand-in for the Umeng push SDK's UmengMessageHandler (SDK not available here).
 * handleMessage is where a received message enters (none while the PushAgent is disabled): a
 * custom message goes to dealWithCustomMessage, any other is shown as the notification
 * getNotification builds.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    private int mNotificationId;

    public void handleMessage(Context context, UMessage msg) {
        if (!PushAgent.getInstance(context).isEnabled()) {
            return;
        }
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        } else {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(++mNotificationId, getNotification(context, msg));
        }
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public Notification getNotification(Context context, UMessage msg) {
        return new Notification.Builder(context)
                .setSmallIcon(getSmallIconId(context, msg))
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setAutoCancel(true)
                .build();
    }

    public int getSmallIconId(Context context, UMessage msg) {
        return context.getApplicationInfo().icon;
    }

    public Bitmap getLargeIcon(Context context, UMessage msg) {
        return BitmapFactory.decodeResource(context.getResources(), getSmallIconId(context, msg));
    }
}
