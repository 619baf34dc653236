/*
 * Shows one profile's health category menu, keyed by the "uid" intent extra. A single read of
 * Profiles/uid puts the profile's name into the header. Each category card opens
 * FamilyHealthHistory with the same uid and a category key in the "title" extra, sliding in
 * left-to-right, and going back slides right-to-left.
 */
package com.healthcare.octahealth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import maes.tech.intentanim.CustomIntent;

public class FamilyHealthTracker extends AppCompatActivity {
    /**
     * Each card stands for one category whose key is passed on as the "title" extra.
     */
    CardView weight;
    CardView diabetes;
    CardView heartrate;
    CardView bloodpressure;
    CardView temperature;
    CardView water;
    NestedScrollView nestedScrollView;
    TextView title;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_health_tracker);

        diabetes = findViewById(R.id.diabetes);
        bloodpressure = findViewById(R.id.bloodpressure);
        water = findViewById(R.id.water);
        heartrate = findViewById(R.id.heartrate);
        temperature = findViewById(R.id.temperature);
        nestedScrollView = findViewById(R.id.nestedscroll);
        weight = findViewById(R.id.weight);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The profile node is read once and not watched, so a later name change is not reflected
        // while the screen is open.
        FirebaseDatabase.getInstance().getReference().child("Profiles").child(getIntent().getStringExtra("uid")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot snapshot) {
                String sname = snapshot.child("name").getValue(String.class);
                // A missing name child makes getValue return null, which the concatenation renders
                // as "null's Health Tracker".
                title.setText(sname + "'s Health Tracker");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        bloodpressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(FamilyHealthTracker.this, FamilyHealthHistory.class);
                // The uid is forwarded unchanged so the history screen reads the same profile.
                myIntent.putExtra("uid", getIntent().getStringExtra("uid"));
                // The key must equal the child name under Profiles/uid, because
                // FamilyHealthHistory uses it as a path segment before "saved".
                myIntent.putExtra("title", "bloodpressure");
                FamilyHealthTracker.this.startActivity(myIntent);
                // The transition is applied right after startActivity so it animates this screen
                // change.
                CustomIntent.customType(FamilyHealthTracker.this, "left-to-right");
            }
        });

        diabetes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(FamilyHealthTracker.this, FamilyHealthHistory.class);
                myIntent.putExtra("uid", getIntent().getStringExtra("uid"));
                myIntent.putExtra("title", "diabetes");
                FamilyHealthTracker.this.startActivity(myIntent);
                CustomIntent.customType(FamilyHealthTracker.this, "left-to-right");
            }
        });

        temperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(FamilyHealthTracker.this, FamilyHealthHistory.class);
                myIntent.putExtra("uid", getIntent().getStringExtra("uid"));
                myIntent.putExtra("title", "temperature");
                FamilyHealthTracker.this.startActivity(myIntent);
                CustomIntent.customType(FamilyHealthTracker.this, "left-to-right");
            }
        });

        heartrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(FamilyHealthTracker.this, FamilyHealthHistory.class);
                myIntent.putExtra("uid", getIntent().getStringExtra("uid"));
                myIntent.putExtra("title", "heartrate");
                FamilyHealthTracker.this.startActivity(myIntent);
                CustomIntent.customType(FamilyHealthTracker.this, "left-to-right");
            }
        });

        weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(FamilyHealthTracker.this, FamilyHealthHistory.class);
                myIntent.putExtra("uid", getIntent().getStringExtra("uid"));
                myIntent.putExtra("title", "weight");
                FamilyHealthTracker.this.startActivity(myIntent);
                CustomIntent.customType(FamilyHealthTracker.this, "left-to-right");
            }
        });

        water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(FamilyHealthTracker.this,FamilyHealthHistory.class);
                // "water" is the one key FamilyHealthHistory reads from a separate path and shows
                // as glass counts. The order of the two extras does not matter.
                myIntent.putExtra("title","water");
                myIntent.putExtra("uid", getIntent().getStringExtra("uid"));
                FamilyHealthTracker.this.startActivity(myIntent);
                CustomIntent.customType(FamilyHealthTracker.this,"left-to-right");
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The transition is applied after finishing, so going back slides right-to-left, mirroring
        // the forward animation.
        super.onBackPressed();
        CustomIntent.customType(FamilyHealthTracker.this, "right-to-left");
    }
}
