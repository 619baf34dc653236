/*
 * Shows a reward message and closes itself with a fade transition, either from the on-screen
 * button or the back key.
 */
package com.healthcare.octahealth;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import maes.tech.intentanim.CustomIntent;

public class Congratulations extends AppCompatActivity {

    TextView returnhome;
    TextView coins;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulations);

        returnhome=findViewById(R.id.invite);
        coins=findViewById(R.id.textView);

        // The count comes from the "coins" string extra as given. When the extra is missing, the
        // text falls back to 10 coins.
        if(getIntent().getStringExtra("coins")==null)
            coins.setText("Congratulations! You have earned 10 Octa Coins.");
        else
             coins.setText("Congratulations! You have earned "+getIntent().getStringExtra("coins") +" Octa Coins.");

        returnhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Congratulations.this.finish();
                CustomIntent.customType(Congratulations.this,"fadein-to-fadeout");

            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity; customType is then called so the
        // fade replaces the default exit animation.
        super.onBackPressed();
        Congratulations.this.finish();
        CustomIntent.customType(Congratulations.this,"fadein-to-fadeout");

    }
}
