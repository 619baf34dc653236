/*
 * Seeds a name for member m1, opens FamilyHealthTracker with uid m1, and checks the header and
 * each of the six metric cards.
 */
package com.healthcare.octahealth;

import static com.healthcare.octahealth.TestData.idle;
import static com.healthcare.octahealth.TestData.put;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FamilyHealthTrackerTest {

    /** The header names the member; each of the six cards opens that metric's history for the member. */
    @Test
    public void headerNamesMemberAndEachCardOpensItsHistory() {
        // The header is built from this name as "Asha's Health Tracker".
        put("Profiles/m1/name", "Asha");
        Activity tracker = Robolectric.buildActivity(FamilyHealthTracker.class,
                new Intent().putExtra("uid", "m1")).setup().get();
        idle();

        assertEquals("Asha's Health Tracker", ((TextView) tracker.findViewById(R.id.title)).getText().toString());

        int[] cards = {R.id.weight, R.id.diabetes, R.id.heartrate, R.id.bloodpressure, R.id.temperature, R.id.water};
        String[] titles = {"weight", "diabetes", "heartrate", "bloodpressure", "temperature", "water"};
        // cards and titles are parallel arrays: card i must start FamilyHealthHistory with title
        // titles[i] and uid m1, the same extras FamilyHealthHistoryTest opens that screen with.
        for (int i = 0; i < cards.length; i++) {
            tracker.findViewById(cards[i]).performClick();
            // Taking each click's intent off the queue means the next pass sees only its own
            // card's start.
            Intent next = shadowOf(tracker).getNextStartedActivity();
            assertEquals(FamilyHealthHistory.class.getName(), next.getComponent().getClassName());
            assertEquals(titles[i], next.getStringExtra("title"));
            assertEquals("m1", next.getStringExtra("uid"));
        }
    }
}
