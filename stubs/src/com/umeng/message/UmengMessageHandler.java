/*
 * Stand-in for the Umeng push SDK's UmengMessageHandler: turns a delivered message into a
 * notification (getNotification) or hands a custom message to dealWithCustomMessage.
 * Nothing arrives by itself; handleMessage is the entry a delivered message goes through. A posted
 * notification's click and dismiss send "notification_clicked" / "notification_cancelled" to this
 * app, with the message's extras, EXTRA_KEY_MSG (the message JSON) and "type" (the notification id).
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

import java.util.Map;

public class UmengMessageHandler {

    public void handleMessage(Context context, UMessage msg) {
        if ("custom".equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
            return;
        }
        Notification notification = getNotification(context, msg);
        if (notification != null) {
            int id = msg.msg_id == null ? 0 : msg.msg_id.hashCode();
            notification.contentIntent = broadcast(context, "notification_clicked", msg, id);
            notification.deleteIntent = broadcast(context, "notification_cancelled", msg, id);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(id, notification);
        }
    }

    private static PendingIntent broadcast(Context context, String action, UMessage msg, int id) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        for (Map.Entry<String, String> e : msg.extra.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        intent.putExtra("EXTRA_KEY_MSG", msg.getRaw().toString()).putExtra("type", id);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public Notification getNotification(Context context, UMessage msg) {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(getSmallIconId(context, msg))
                .setTicker(msg.ticker)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setAutoCancel(true)
                .build();
    }

    public int getSmallIconId(Context context, UMessage msg) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    public Bitmap getLargeIcon(Context context, UMessage msg) {
        return BitmapFactory.decodeResource(context.getResources(), getSmallIconId(context, msg));
    }
}
