/*
 * Seeds readings under Profiles/u1/<metric> with TestData.put, opens FamilyHealthHistory with uid
 * u1 and the metric as title, and reads the RecyclerView rows back as text. Each reading's ranking
 * is minus its timestamp. In the water test, rankings of -2 and -1 put today's entry above the
 * older one in the expected output. The tests cover today's and older dates, glass counts and the
 * empty state.
 */
package com.healthcare.octahealth;

import static com.healthcare.octahealth.TestData.idle;
import static com.healthcare.octahealth.TestData.put;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FamilyHealthHistoryTest {

    /**
     * keyValues alternate key and value. With an odd count, the last key has no partner, and
     * keyValues[i + 1] throws ArrayIndexOutOfBoundsException.
     */
    private static void seed(String path, Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        put(path, map);
    }

    private static Activity open(String title) {
        Activity a = Robolectric.buildActivity(FamilyHealthHistory.class,
                new Intent().putExtra("uid", "u1").putExtra("title", title)).setup().get();
        idle();
        return a;
    }

    /** Each shown row as "value | date line", top to bottom. */
    static List<String> rows(Activity a) {
        // Measuring and laying out at a fixed 1080x1920 size makes the list bind its visible rows
        // now, so getChildCount() counts them.
        RecyclerView list = a.findViewById(R.id.historyrecyview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.value)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.dateandtime)).getText());
        }
        return out;
    }

    /** A reading saved today is listed with its unit and today's time; the empty picture and spinner are hidden. */
    @Test
    public void todaysReadingIsListed() {
        long now = System.currentTimeMillis();
        seed("Profiles/u1/bloodpressure/saved/r1", "value", "120", "unit", "mmHg", "timestamp", now, "ranking", -now);

        Activity a = open("bloodpressure");

        // The time uses hh:mm aa, a 12-hour clock with AM/PM, so a 14:30 reading shows as 02:30
        // PM, as in the next test.
        assertEquals("[120mmHg | Updated Today, " + new SimpleDateFormat("hh:mm aa").format(new Date(now)) + "]",
                rows(a).toString());
        assertEquals(View.GONE, a.findViewById(R.id.nothing).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.circularProgressBar).getVisibility());
    }

    @Test
    public void olderReadingShowsItsFullDate() {
        // GregorianCalendar months are zero-based, so 2 is March: the row reads 05 Mar, 2020 02:30
        // PM.
        long then = new GregorianCalendar(2020, 2, 5, 14, 30).getTimeInMillis();
        seed("Profiles/u1/weight/saved/r1", "value", "72", "unit", "kg", "timestamp", then, "ranking", -then);

        assertEquals("[72kg | Updated, 05 Mar, 2020 02:30 PM]", rows(open("weight")).toString());
    }

    @Test
    public void waterCountsOneGlassAndSeveralGlassesAndMarksToday() {
        // Water entries are keyed by day in dd MMMM,yyyy form, for example 05 March,2020, so
        // today's key is built with the same pattern.
        String today = new SimpleDateFormat("dd MMMM,yyyy").format(new Date());
        seed("Profiles/u1/water/" + today, "glasses", "1", "ranking", -2L);
        seed("Profiles/u1/water/05 March,2020", "glasses", "6", "ranking", -1L);

        Activity a = open("water");
        // One glass is written in the singular and six in the plural; today's entry is marked
        // "Today, " before its date.
        assertEquals("[1 glass | Today, " + today + ", 6 glasses | 05 March,2020]", rows(a).toString());
        assertEquals(View.GONE, a.findViewById(R.id.nothing).getVisibility());
    }

    @Test
    public void nothingSavedShowsTheEmptyPicture() {
        // Nothing is seeded under heartrate, so the empty picture shows and the spinner is still
        // hidden.
        Activity readings = open("heartrate");
        assertEquals(View.VISIBLE, readings.findViewById(R.id.nothing).getVisibility());
        assertEquals(View.GONE, readings.findViewById(R.id.circularProgressBar).getVisibility());
    }
}
