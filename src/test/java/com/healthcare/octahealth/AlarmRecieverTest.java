/*
 * Checks under Robolectric that a broadcast to AlarmReciever posts a notification carrying the
 * extras' title and text on channel "notify". It also checks that later alarms add notifications
 * instead of replacing earlier ones. Each test sends the broadcast through alarm() and then reads
 * the shadow of the notification manager.
 */
package com.healthcare.octahealth;

import static com.healthcare.octahealth.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** An alarm's broadcast posts a notification on channel "notify". */
@RunWith(RobolectricTestRunner.class)
public class AlarmRecieverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Delivers the alarm as AlarmManager does: a broadcast to the manifest's receiver. */
    private void alarm(String title, String text) {
        // The title and text travel as the "title" and "text" extras. idle() runs the main looper,
        // so the receiver has handled the broadcast before any assertion reads the notification
        // manager.
        app.sendBroadcast(new Intent(app, AlarmReciever.class).putExtra("title", title).putExtra("text", text));
        idle();
    }

    @Test
    public void alarmPostsItsTitleAndText() {
        alarm("Water", "Time for a glass of water");
        Notification posted = notifications.getNotification(0);
        assertEquals("Water", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time for a glass of water", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("notify", posted.getChannelId());
        // The channel must also be registered with the manager, not only named on the
        // notification; the first registered channel has to be "notify".
        assertEquals("notify", notifications.getNotificationChannels().get(0).getId());
    }

    @Test
    public void idsCountUpSoEarlierAlarmsStay() {
        alarm("One", "first");
        alarm("Two", "second");
        alarm("Three", "third");
        // Three alarms leave three notifications, found at indices 0 to 2 in posting order. So
        // each alarm got its own id, and none overwrote the one before it.
        assertEquals(3, notifications.size());
        assertEquals("One", notifications.getNotification(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Two", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Three", notifications.getNotification(2).extras.getString(Notification.EXTRA_TITLE));
    }
}
