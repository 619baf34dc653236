package com.healthcare.octahealth;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Access settings of one shared record, opened with "recordid", "filename", "key", "recordtype" and "childrecord" extras. Its contents are not part of this code.
 */
public class DocumentAccess extends AppCompatActivity {

    /**
     * The base call is required; Android throws if an activity's onCreate skips it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras listed above stay on the intent; nothing here reads them.
        super.onCreate(savedInstanceState);
    }
}
