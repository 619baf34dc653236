package com.healthcare.octahealth;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Product page for a plan, opened with an "id" extra ("01" OCTASTARTER, "02" OCTAPLUS, "03" OCTAPRO). Its contents are not part of this code.
 */
public class ViewProduct extends AppCompatActivity {

    /**
     * Android requires the base call on every onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "id" extra is left on the intent; nothing here reads it.
        super.onCreate(savedInstanceState);
    }
}
