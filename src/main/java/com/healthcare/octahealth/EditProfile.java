package com.healthcare.octahealth;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Profile editing screen. Its contents are not part of this code.
 */
public class EditProfile extends AppCompatActivity {

    /**
     * Android requires the base call; omitting it throws at start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set, so nothing is drawn here.
        super.onCreate(savedInstanceState);
    }
}
