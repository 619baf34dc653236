/*
 * Drives the HealthTrackerInfo screen under Robolectric for one metric at a time, with u1 signed
 * in before each test and the database reached only through TestData. Helpers seed a stored
 * reading, open the screen with the metric as its "title" extra, accept today's date in a date
 * picker, save a number-picker value and create a target through its dialog. Each step runs the
 * main looper with idle() so database callbacks land before the next step. Tests then read nodes
 * under Profiles/u1/<metric> back to check the value, level, unit, saved history, target direction
 * and completion, and the info tooltip.
 */
package com.healthcare.octahealth;

import static com.healthcare.octahealth.TestData.idle;
import static com.healthcare.octahealth.TestData.put;
import static com.healthcare.octahealth.TestData.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;


import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HealthTrackerInfoTest {

    @Before
    public void signIn() {
        FirebaseAuth.getInstance().signIn("u1");
    }

    /** A stored reading of the given metric, as the screen writes one, with one saved entry from 2020. */
    private static void seedReading(String metric, String value, String valuetype) {
        // GregorianCalendar months are zero-based, so 2 is March: 1 March 2020 at 09:00, which
        // matches the "date" string and the "09:00 AM" row expected later.
        long then = new GregorianCalendar(2020, 2, 1, 9, 0).getTimeInMillis();
        Map<String, Object> m = new HashMap<>();
        m.put("value", value);
        m.put("unit", "x");
        m.put("date", "01 March,2020");
        m.put("timestamp", then);
        // The negated timestamp gives a later entry a smaller ranking than an earlier one.
        m.put("ranking", -then);
        // Weight and height seeds pass null, so their reading carries no level at all.
        if (valuetype != null) m.put("valuetype", valuetype);
        Map<String, Object> node = new HashMap<>(m);
        // The node holds the reading as its current top-level fields and the same map again as the
        // only history entry, keyed "old".
        node.put("saved", java.util.Collections.singletonMap("old", m));
        put("Profiles/u1/" + metric, node);
    }

    private static Activity open(String title) {
        // setup() takes the activity through create, start and resume before it is returned.
        Activity a = Robolectric.buildActivity(HealthTrackerInfo.class, new Intent().putExtra("title", title)).setup().get();
        // Lets the reads the screen starts while opening deliver, so views show the stored data.
        idle();
        return a;
    }

    /** Taps a date field and accepts the picker's date (today). */
    private static void pickDate(View dateField) {
        dateField.performClick();
        idle();
        // The cast throws ClassCastException if the click opened any other kind of dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void save(Activity a, int value) {
        ((NumberPicker) a.findViewById(R.id.numberPicker)).setValue(value);
        // Picks a date only while the field is empty, so a second save on the same screen reuses
        // the date chosen for the first.
        if (((TextView) a.findViewById(R.id.date)).getText().length() == 0) pickDate(a.findViewById(R.id.date));
        a.findViewById(R.id.save).performClick();
        idle();
    }

    private static void setTarget(Activity a, String target) {
        a.findViewById(R.id.createtarget).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.value)).setText(target);
        // The dialog has its own date field, separate from the screen's.
        pickDate(dialog.findViewById(R.id.date));
        dialog.findViewById(R.id.save).performClick();
        idle();
    }

    /** A blood pressure reading saved on the screen is listed first here and in the history screen. */
    @Test
    public void savedBloodPressureIsListedNewestFirst() {
        seedReading("bloodpressure", "110", "normal");
        Activity a = open("bloodpressure");

        // The level is tapped before saving, so the stored valuetype is expected to be "high".
        a.findViewById(R.id.high).performClick();
        save(a, 135);

        assertEquals("135", read("Profiles/u1/bloodpressure/value"));
        assertEquals("high", read("Profiles/u1/bloodpressure/valuetype"));
        // The expected time is built from the stored timestamp in 12-hour form, so the assertion
        // does not depend on the minute the test runs.
        String time = new SimpleDateFormat("hh:mm aa").format(new Date((Long) read("Profiles/u1/bloodpressure/timestamp")));
        // Newest first: the new 135 reading with the mmHg unit and today's time, then the seeded
        // 110 reading with its "x" unit and its 2020 time.
        String rows = "[135mmHg | Updated Today, " + time + ", 110x | Updated, 01 Mar, 2020 09:00 AM]";
        assertEquals(rows, FamilyHealthHistoryTest.rows(a).toString());
        // The same two rows are expected on the history screen opened for uid u1 and the same
        // metric.
        Activity history = Robolectric.buildActivity(FamilyHealthHistory.class,
                new Intent().putExtra("uid", "u1").putExtra("title", "bloodpressure")).setup().get();
        idle();
        assertEquals(rows, FamilyHealthHistoryTest.rows(history).toString());
    }

    @Test
    public void eachMetricSavesUnderItsNodeWithItsUnit() {
        // Each row is the metric node, the unit it is expected to store and the value to save.
        String[][] metrics = {{"diabetes", "mg/dL", "120"}, {"heartrate", "BPM", "80"}, {"weight", "kg", "65"},
                {"temperature", "Fahrenheit", "99"}, {"height", "cm", "170"}};
        for (String[] m : metrics) {
            Activity a = open(m[0]);
            a.findViewById(R.id.normal).performClick();
            save(a, Integer.parseInt(m[2]));
            Map<?, ?> saved = (Map<?, ?>) read("Profiles/u1/" + m[0] + "/saved");
            // The metric is the assertion message, so a failure names it; nothing was seeded, so
            // exactly one history entry is expected.
            assertEquals(m[0], 1, saved.size());
            Map<?, ?> entry = (Map<?, ?>) saved.values().iterator().next();
            // Unit and value are compared joined, for example "kg 65" for weight.
            assertEquals(m[0], m[1] + " " + m[2], entry.get("unit") + " " + entry.get("value"));
            assertEquals(m[0], m[1], read("Profiles/u1/" + m[0] + "/unit"));
        }
    }

    @Test
    public void storedLevelIsShownAndKeptOnTheNextSave() {
        seedReading("diabetes", "180", "low");
        Activity a = open("diabetes");
        // The stored "low" level is expected to be shown by white text on the low option.
        assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.low)).getCurrentTextColor());

        // No level is tapped before this save, so the valuetype written must come from the stored
        // "low".
        save(a, 150);

        assertEquals("low", read("Profiles/u1/diabetes/valuetype"));
        Map<?, ?> saved = (Map<?, ?>) read("Profiles/u1/diabetes/saved");
        // Dropping the seeded "old" entry leaves only the one this save wrote for the next line to
        // read.
        saved.remove("old");
        assertEquals("low", ((Map<?, ?>) saved.values().iterator().next()).get("valuetype"));
    }

    @Test
    public void saveWithoutDateIsRefused() {
        // No date is picked before tapping save.
        Activity a = open("heartrate");
        a.findViewById(R.id.normal).performClick();
        a.findViewById(R.id.save).performClick();
        idle();

        assertEquals("Select Date", ShadowToast.getTextOfLatestToast());
        // Null means nothing at all was written under the heartrate node.
        assertNull(read("Profiles/u1/heartrate"));
    }

    @Test
    public void weightTargetTakesItsDirectionAndCompletesBothWays() {
        seedReading("weight", "80", null);
        Activity a = open("weight");

        // The target 72 is below the current 80, so its type is expected to be "decrease".
        setTarget(a, "72");
        assertEquals("Target Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("decrease", read("Profiles/u1/weight/type"));
        // The target date is today, because the picker's initial date was accepted, in "dd
        // MMMM,yyyy" form with US month names.
        String by = new SimpleDateFormat("dd MMMM,yyyy", Locale.US).format(new Date());
        // The label uses the seeded reading's unit "x".
        assertEquals("72 x by " + by, ((TextView) a.findViewById(R.id.createtarget)).getText().toString());
        // 75 is still above the decrease target 72, so it is not complete; saving exactly 72
        // completes it.
        save(a, 75);
        assertEquals("no", read("Profiles/u1/weight/targetcompleted"));
        save(a, 72);
        assertEquals("yes", read("Profiles/u1/weight/targetcompleted"));

        // 78 is above the latest reading 72, so the new target is an increase and its completion
        // is reset to "no".
        setTarget(a, "78");
        assertEquals("increase", read("Profiles/u1/weight/type"));
        assertEquals("no", read("Profiles/u1/weight/targetcompleted"));
        save(a, 77);
        assertEquals("no", read("Profiles/u1/weight/targetcompleted"));
        save(a, 78);
        assertEquals("yes", read("Profiles/u1/weight/targetcompleted"));
    }

    @Test
    public void heightTargetCompletesWhenReached() {
        seedReading("height", "150", null);
        Activity a = open("height");

        // 160 is above the seeded 150, so the target is an increase; 158 falls short and 160
        // reaches it.
        setTarget(a, "160");
        assertEquals("increase", read("Profiles/u1/height/type"));
        save(a, 158);
        assertEquals("no", read("Profiles/u1/height/targetcompleted"));
        save(a, 160);
        assertEquals("yes", read("Profiles/u1/height/targetcompleted"));
    }

    @Test
    public void firstTargetWithoutReadingIsSavedAsIncrease() {
        // With no reading stored, both metrics are expected to store the target as "increase" and
        // "no".
        for (String metric : new String[]{"weight", "height"}) {
            Activity a = open(metric);
            setTarget(a, "70");
            assertEquals(metric, "Target Saved", ShadowToast.getTextOfLatestToast());
            // Target, type and completion are compared joined, for example "70 increase no".
            assertEquals(metric, "70 increase no", read("Profiles/u1/" + metric + "/target") + " "
                    + read("Profiles/u1/" + metric + "/type") + " " + read("Profiles/u1/" + metric + "/targetcompleted"));
        }
    }

    @Test
    public void weightInfoShowsTheTargetTooltip() {
        Activity a = open("weight");
        a.findViewById(R.id.info).performClick();
        idle();

        // The tooltip is the most recent popup window shown in the application.
        View content = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        assertEquals("Set a target weight you want to achieve by a particular date and if you complete your target,"
                + " you will be awarded 50 octa coins", text(content));
    }

    /**
     * Concatenates the text of every TextView under v depth-first; a TextView returns only its own
     * text without descending, and any other leaf view adds "".
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        String out = "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out += text(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }
}
