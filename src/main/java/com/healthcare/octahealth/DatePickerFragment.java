/*
 * Shows a date picker dialog that opens on today's date, accepts no date after the current moment,
 * and reports the chosen date to its host activity.
 */
package com.healthcare.octahealth;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // The host activity is cast to the listener, so it must implement OnDateSetListener or
        // this cast throws ClassCastException.
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(), year, month, day);
        // Setting the maximum to the current moment blocks every later date.
        datePicker.getDatePicker().setMaxDate(new Date().getTime());

        return datePicker;
    }
}
