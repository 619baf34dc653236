package com.healthcare.octahealth;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen for inviting family members. Its contents are not part of this code.
 */
public class InviteFamilyMembers extends AppCompatActivity {

    /**
     * Android requires the base call; without it the activity fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No content view is set; the window stays empty.
        super.onCreate(savedInstanceState);
    }
}
