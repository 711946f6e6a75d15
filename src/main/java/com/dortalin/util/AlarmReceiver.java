/*
 * Posts the Notification carried in an alarm broadcast's extras, and gives the SDK static helpers
 * that clear what is shown and pending or count what is shown. The helpers take their Context from
 * HandonSDK, so the SDK must be set up before they are called.
 */
package com.dortalin.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dortalin.HandonLog;
import com.dortalin.HandonSDK;

/**
 * Shows the local notification that HandonSDK.reserveLocalNotification built, when its alarm
 * arrives. CHANNEL_ID and CHANNEL_NAME are the extra keys of the notification's id and of the
 * Notification itself.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static final String CHANNEL_ID = "notification_id";
    public static final String CHANNEL_NAME = "notification";

    private static final String LOG_TAG = "HandonSDK AlarmReceiver";
    private static final String DEFAULT_CHANNEL_ID = "default_channel_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O; creating a channel that already exists with the
            // same values has no effect, so doing it on every alarm is fine.
            manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = intent.getParcelableExtra(CHANNEL_NAME);
        // A missing id defaults to 0, and a later notification with the same id replaces the one
        // shown.
        int id = intent.getIntExtra(CHANNEL_ID, 0);
        HandonLog.d(LOG_TAG, "onReceive id:" + id);
        manager.notify(id, notification);
    }

    /**
     * Removes the notifications shown and the reservation still pending.
     */
    public static void cancelAllNotification() {
        Context context = HandonSDK.instance().getContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        Intent intent = new Intent(context, AlarmReceiver.class);
        // This matches the reserved alarm only if the reservation used the same request code and
        // an equal Intent. Extras don't count in that comparison, so this bare Intent is enough.
        PendingIntent pending = PendingIntent.getBroadcast(context, HandonSDK.RC_LOCAL_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
        pending.cancel();
    }

    public static int getLocalNotificationCount() {
        Context context = HandonSDK.instance().getContext();
        // Counts only notifications this app is showing now; reserved alarms that have not fired
        // yet are not included.
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length;
    }
}
