/*
 * Tests local notifications reserved through HandonSDK. A reservation schedules an alarm, firing
 * its PendingIntent shows the notification, and cancelAllNotification removes both shown and
 * pending ones. Robolectric's shadow AlarmManager and NotificationManager expose the scheduled
 * alarms and the posted notifications.
 */
package com.dortalin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dortalin.HandonSDK;
import com.dortalin.TestHost;
import com.dortalin.example.HostActivity;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    @Test
    public void reservedNotificationIsShownWhenItsAlarmArrives() throws Exception {
        HostActivity host = TestHost.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE));
        // Parsed in the default time zone with the same pattern the SDK is given, so the alarm's
        // trigger time can be compared exactly.
        long when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-01-02 03:04:05").getTime();

        // After two reservations only the later one is scheduled. reserveLocalNotification returns
        // the parsed date's toString text.
        HandonSDK.instance().reserveLocalNotification("2029-05-06 07:08:09", "Old", "old");
        String date = HandonSDK.instance().reserveLocalNotification("2030-01-02 03:04:05", "Title", "Text");
        assertEquals(new java.util.Date(when).toString(), date);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(when, alarm.getTriggerAtMs());

        // Sending the operation delivers the alarm as the system would. The notification is then
        // posted with id 1 on default_channel_id, and the SDK's count becomes 1.
        alarm.operation.send();
        TestHost.idle();
        assertEquals(1, HandonSDK.instance().getLocalNotificationCount());
        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default_channel_id", shown.getChannelId());
    }

    @Test
    public void cancelAllClearsShownAndPending() throws Exception {
        HostActivity host = TestHost.start();
        HandonSDK.instance().reserveLocalNotification("2030-01-02 03:04:05", "Title", "Text");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        TestHost.idle();
        // One notification is shown and a second is still pending before the cancel, so both kinds
        // must be cleared.
        HandonSDK.instance().reserveLocalNotification("2030-02-02 03:04:05", "Next", "Text");

        HandonSDK.instance().cancelAllNotification();
        assertEquals(0, HandonSDK.instance().getLocalNotificationCount());
        assertNull(alarms.getNextScheduledAlarm());
    }
}
