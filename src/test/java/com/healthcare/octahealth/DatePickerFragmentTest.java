/*
 * Shows DatePickerFragment from a FragmentActivity host, takes the dialog it opened and checks
 * both its upper bound and the date it reports back. Host implements OnDateSetListener and stores
 * the three values, so the test can see what the fragment passed on to its activity when the
 * dialog is confirmed.
 */
package com.healthcare.octahealth;

import static com.healthcare.octahealth.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The date picker opens on today, is capped at now, and reports the pick to its host. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerFragmentTest {
    /** The caller's activity, which the fragment reports the picked date to. */
    public static class Host extends FragmentActivity implements DatePickerDialog.OnDateSetListener {
        /**
         * Stays null until onDateSet is called; the test reads it only after the positive button
         * is clicked.
         */
        int[] picked;

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // month is zero-based as in Calendar, which is why the test compares it with
            // Calendar.MONTH.
            picked = new int[]{year, month, dayOfMonth};
        }
    }

    @Test
    public void pickerIsCappedAtTodayAndReportsToItsHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // before and the later currentTimeMillis() bracket the max date, because the exact instant
        // the fragment read the clock is not known.
        long before = System.currentTimeMillis();
        new DatePickerFragment().show(host.getSupportFragmentManager(), "date");
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        assertTrue(picker.getMaxDate() >= before && picker.getMaxDate() <= System.currentTimeMillis());

        // Read before the click: confirming without touching the picker should report the date the
        // dialog opened on.
        Calendar today = Calendar.getInstance();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(today.get(Calendar.YEAR), host.picked[0]);
        assertEquals(today.get(Calendar.MONTH), host.picked[1]);
        assertEquals(today.get(Calendar.DAY_OF_MONTH), host.picked[2]);
    }
}
