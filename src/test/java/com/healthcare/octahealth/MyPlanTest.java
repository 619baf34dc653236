/*
 * Opens the MyPlan screen for u1 after seeding plans under Profiles/u1/Myplans, each with a
 * duration and a purchase timestamp. It then reads the plans back to check the start date, end
 * date and status the screen is expected to write, along with the plan name and expiry shown.
 * Every date is derived from the current time with Calendar, so the expectations hold on whatever
 * day the tests run.
 */
package com.healthcare.octahealth;

import static com.healthcare.octahealth.TestData.idle;
import static com.healthcare.octahealth.TestData.put;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;


import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyPlanTest {

    /**
     * Shifts by calendar months in the default time zone; Calendar.add clamps the day, so 31
     * January plus one month gives the last day of February.
     */
    private static long months(long from, int months) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis();
    }

    private static String day(long millis) {
        // Dates are compared in "yyyy/MM/dd" form, the same form the expected start and end
        // strings take.
        return new SimpleDateFormat("yyyy/MM/dd").format(millis);
    }

    private static void seedPlan(String id, String duration, long timestamp) {
        Map<String, Object> plan = new HashMap<>();
        plan.put("duration", duration);
        plan.put("timestamp", timestamp);
        put("Profiles/u1/Myplans/" + id, plan);
    }

    /**
     * Kept so a test can inspect the screen's views after openAndReadPlans returns.
     */
    private MyPlan screen;

    /** Opens MyPlan for u1 and returns the plans as "id start end status; ..." in key order. */
    private String openAndReadPlans() {
        FirebaseAuth.getInstance().signIn("u1");
        screen = Robolectric.buildActivity(MyPlan.class).setup().get();
        // Lets the screen's database reads and writes finish before the plans are read back.
        idle();
        final StringBuilder out = new StringBuilder();
        FirebaseDatabase.getInstance().getReference().child("Profiles/u1/Myplans").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Children arrive in key order, so plans "02" and "03" appear in that order in the
                // result.
                for (DataSnapshot p : snapshot.getChildren()) {
                    out.append(p.getKey()).append(' ').append(p.child("octa_start_date").getValue(String.class)).append(' ')
                            .append(p.child("octa_end_date").getValue(String.class)).append(' ')
                            .append(p.child("status").getValue(String.class)).append("; ");
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Delivers the single-value event; without it the returned text would still be empty.
        idle();
        return out.toString();
    }

    /** A plan bought two months ago gets its start and end dates and is active. */
    @Test
    public void currentPlanGetsDatesAndIsActive() {
        // Bought two months ago, an Annual plan still has ten months to run, so it is expected to
        // be active.
        long bought = months(System.currentTimeMillis(), -2);
        seedPlan("01", "Annual", bought);

        assertEquals("01 " + day(bought) + " " + day(months(bought, 12)) + " active; ", openAndReadPlans());
        assertEquals("Octa Starter", ((TextView) screen.findViewById(R.id.planname)).getText().toString());
        assertEquals("Valid till " + day(months(bought, 12)), ((TextView) screen.findViewById(R.id.planexpiry)).getText().toString());
    }

    @Test
    public void annualPlanRunsTwelveMonthsAndOthersSix() {
        // Eight months ago: the Half Yearly plan ended two months ago and is expected to be
        // expired, while the Annual plan has four months left and stays active.
        long bought = months(System.currentTimeMillis(), -8);
        seedPlan("02", "Half Yearly", bought);
        seedPlan("03", "Annual", bought);

        assertEquals("02 " + day(bought) + " " + day(months(bought, 6)) + " expired; "
                + "03 " + day(bought) + " " + day(months(bought, 12)) + " active; ", openAndReadPlans());
        assertEquals("Octa Pro", ((TextView) screen.findViewById(R.id.planname)).getText().toString());
    }
}
