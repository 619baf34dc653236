package com.healthcare.octahealth;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Offers screen; the "class" extra names the kind of offers (e.g. "pharmacy"). Its contents are not part of this code.
 */
public class ViewOffers extends AppCompatActivity {

    /**
     * The base call is required; without it the activity fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "class" extra is left on the intent; nothing here reads it.
        super.onCreate(savedInstanceState);
    }
}
