/*
 * On each alarm broadcast it checks the local hour and, inside the allowed window, posts a
 * notification that opens Main when tapped. The channel is registered on every call, before the
 * notification is built on it.
 */
package com.ralsavo.android.babyadopterspace;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Receives the repeating feeding reminder set by Main and posts notification 1, the one Main
 * cancels after a feed. Reminders come only between MORNING_HOUR and EVENING_HOUR.
 */
public class OnAlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "feeding_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The window includes MORNING_HOUR and excludes EVENING_HOUR. Outside it the broadcast is
        // dropped and nothing is posted.
        if (hour < MyApp.getConstants().MORNING_HOUR || hour >= MyApp.getConstants().EVENING_HOUR) {
            return;
        }

        NotificationManager nmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists with the same values does nothing, so registering
        // it on each alarm makes sure it exists before notify.
        nmgr.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.appName), NotificationManager.IMPORTANCE_DEFAULT));

        Intent mainIntent = new Intent();
        mainIntent.setClassName(context.getPackageName(), context.getPackageName() + ".Main");
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.appName))
                .setContentText(context.getString(R.string.feedingreminder))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The fixed id 1 makes a new reminder replace one that is still showing rather than add a
        // second.
        nmgr.notify(1, builder.build());
    }
}
