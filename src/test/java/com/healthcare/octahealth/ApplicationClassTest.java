/*
 * Exercises the application's start-up and its OneSignal notification handling under Robolectric.
 * On start-up, an Amplify initialization failure is logged, and the Firebase profile is left as it
 * was while OneSignal has no player id. The launcher forwards to Home only when a user is signed
 * in. A tapped notification's "click_action" picks the screen to open. tap() goes through the
 * library's own open path, so the app's handler sees the payload as it would on a device.
 * assertOpensMain recognises the handler's fallback to MainActivity by its CLEAR_TASK flag.
 */
package com.healthcare.octahealth;

import static com.healthcare.octahealth.TestData.idle;
import static com.healthcare.octahealth.TestData.put;
import static com.healthcare.octahealth.TestData.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.auth.FirebaseAuth;
import com.onesignal.FCMBroadcastReceiver;
import com.onesignal.IntentGeneratorForAttachingToNotifications;
import com.onesignal.NotificationOpenedReceiver;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The app's start (OneSignal, Amplify, launcher) and a tapped push notification. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationClassTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * True once any ERROR entry under tag "MyAmplifyApp" reads exactly "Could not initialize
     * Amplify". The first test expects it both from the start Robolectric runs before the test and
     * from a second onCreate.
     */
    private boolean amplifyFailureLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyAmplifyApp")) {
            if (item.type == Log.ERROR && item.msg.equals("Could not initialize Amplify")) return true;
        }
        return false;
    }

    /**
     * Taps a OneSignal notification: its content intent, built by the library's own generator with
     * the payload as OneSignal puts it there, starts the library's NotificationOpenedReceiver.
     * Returns the last screen started (the library first opens the launcher, then calls the handler).
     */
    private Intent tap(JSONObject additionalData) throws Exception {
        // "i" is the notification id and "a" holds the additional data the handler reads
        // "click_action" from. With null, the payload has no "a" at all, which is the no-data
        // case.
        JSONObject custom = new JSONObject().put("i", "9b1c2d3e-notif");
        if (additionalData != null) custom.put("a", additionalData);
        JSONObject payload = new JSONObject().put("alert", "News").put("title", "Octa Health")
                .put("custom", custom.toString());
        Intent open = new IntentGeneratorForAttachingToNotifications(app).getNewBaseIntent(7)
                .putExtra("onesignalData", payload.toString());
        Robolectric.buildActivity(NotificationOpenedReceiver.class, open).setup();
        idle();
        Intent last = shadowOf(app).getNextStartedActivity();
        // Draining every remaining start keeps a later tap in the same test from reading this
        // tap's leftovers.
        while (shadowOf(app).getNextStartedActivity() != null) { } // drop the library's launcher start
        return last;
    }

    private static void assertOpensMain(Intent started) {
        // Compared by class name, because the started intent carries only a component, not an
        // activity instance.
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // the handler's own start (the library's launcher start has no CLEAR_TASK)
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void startConfiguresServicesAndLauncherOpensHome() {
        assertTrue(amplifyFailureLogged());
        // A start with a user signed in: OneSignal has no player id here, so the profile is not written.
        FirebaseAuth.getInstance().signIn("u1");
        put("Profiles/u1", Collections.singletonMap("name", "Asha"));
        // Clearing the log first means the second check can only pass if this new onCreate logged
        // the failure again.
        ShadowLog.clear();
        app.onCreate();
        idle();
        assertTrue(amplifyFailureLogged());
        assertNull(OneSignal.getDeviceState().getUserId());
        // The profile map is still exactly {"name": "Asha"}, so no field was added without a
        // player id.
        assertEquals(Collections.singletonMap("name", "Asha"), read("Profiles/u1"));

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a user signed in, the launcher starts Home and then calls finish on itself.
        assertEquals(Home.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void launcherStaysWithoutSignedInUser() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void tapOnOctaplusOpensTheProduct() throws Exception {
        FirebaseAuth.getInstance().signIn("u1");
        // OCTAPLUS maps to ViewProduct with "id" set to "02" and "noti" set to "true", started
        // with NEW_TASK.
        Intent started = tap(new JSONObject().put("click_action", "OCTAPLUS"));
        assertEquals(ViewProduct.class.getName(), started.getComponent().getClassName());
        assertEquals("02", started.getStringExtra("id"));
        assertEquals("true", started.getStringExtra("noti"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void tapWhenSignedOutOpensMain() throws Exception {
        // When signed out, each listed action falls back to MainActivity, even OCTAPLUS, which
        // opens a product page when signed in.
        for (String action : new String[]{"OCTAPLUS", "HEALTH TRACKER", "FAMILY RECORDS"}) {
            assertOpensMain(tap(new JSONObject().put("click_action", action)));
        }
    }

    @Test
    public void tapOnUpdateOpensTheStoreListing() throws Exception {
        Intent started = tap(new JSONObject().put("click_action", "UPDATE"));
        // UPDATE first opens the store's market: URI with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.healthcare.octahealth", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // No store app: only a browser opens links, so the store's web page is opened instead.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        started = tap(new JSONObject().put("click_action", "UPDATE"));
        assertEquals("https://play.google.com/store/apps/details?id=com.healthcare.octahealth", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void pushArrivingWhileTheAppIsOpenIsShownAtOnce() throws Exception {
        // WorkManager as the app's own process would have it (one process here, one WorkManager a test)
        Configuration config = new Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build();
        // Installs a WorkManager for this process before the push arrives, so work the library
        // enqueues for the incoming message runs within this test.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        Robolectric.buildActivity(MainActivity.class).setup();
        // In the foreground, as OneSignal marks the app once its start-up (here offline) is done
        ReflectionHelpers.setStaticField(OneSignal.class, "inForeground", true);
        JSONObject custom = new JSONObject().put("i", "5c3d0000-notif").put("a", new JSONObject().put("click_action", "NONE"));
        try {
            new FCMBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .putExtra("custom", custom.toString()).putExtra("alert", "Your report is ready").putExtra("title", "Octa Health"));
            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            // The notification is built off the main thread. The loop polls up to 300 times at 10
            // ms, about three seconds, and idles the main looper each time until something is
            // posted.
            for (int i = 0; i < 300 && shadowOf(notifications).size() == 0; i++) {
                Thread.sleep(10);
                idle();
            }
            assertEquals(1, shadowOf(notifications).size());
            assertEquals("Your report is ready", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
        } finally {
            ReflectionHelpers.setStaticField(OneSignal.class, "inForeground", false);
        }
    }

    @Test
    public void tapWithUnknownActionOrNoDataOpensMain() throws Exception {
        FirebaseAuth.getInstance().signIn("u1");
        // Even while signed in, an unknown action, data without "click_action", and no data at all
        // each end on MainActivity.
        assertOpensMain(tap(new JSONObject().put("click_action", "SOMETHING NEW")));
        assertOpensMain(tap(new JSONObject().put("offer", "10%")));
        assertOpensMain(tap(null));
    }
}
