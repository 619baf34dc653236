package com.healthcare.octahealth;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Doctor consultation screen opened from the hub slider. Its contents are not part of this code.
 */
public class Consultancy extends AppCompatActivity {

    /**
     * The base call is required by Android; skipping it makes the activity fail to start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set, so the window shows only its theme background.
        super.onCreate(savedInstanceState);
    }
}
