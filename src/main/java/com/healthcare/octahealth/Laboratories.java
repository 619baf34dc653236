package com.healthcare.octahealth;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Listing of laboratories nearby. Its contents are not part of this code.
 */
public class Laboratories extends AppCompatActivity {

    /**
     * The base call is required by Android on every onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set, so nothing is drawn here.
        super.onCreate(savedInstanceState);
    }
}
