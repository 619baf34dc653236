package com.healthcare.octahealth;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Launcher. A signed-in user goes straight to Home; without one this screen stays open.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Finishing after starting Home keeps the launcher off the back stack, so Back from Home
        // leaves the app instead of returning here.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            startActivity(new Intent(MainActivity.this, Home.class));
            MainActivity.this.finish();
        }
    }
}
