/*
 * Shows the signed-in user's current plan and keeps each stored plan's dates and status in step
 * with the clock. One read of the user's profile node checks for a plans child, and a second
 * single read of that child walks every plan entry. For each entry with a purchase timestamp, the
 * code works out an expiry 12 or 6 months later, writes start and end dates once, and writes an
 * active or expired status on every visit. Active plans also set the name and expiry labels. The
 * date format field is shared by every write and label, so stored dates and the displayed date use
 * one pattern.
 */
package com.healthcare.octahealth;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Reads and writes happen only in onCreate through single-value listeners, so nothing is refreshed
 * while the screen stays open; a status change shows on the next launch of this screen.
 */
public class MyPlan extends AppCompatActivity {

    ImageView planimage;
    TextView planname,expiry;
    /**
     * Zero-padded year/month/day text, e.g. the 7th of March renders as the year followed by
     * /03/07; the same object formats the stored start date, the stored end date and the label.
     */
    SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plan);

        planimage=findViewById(R.id.planimage);
        planname=findViewById(R.id.planname);
        expiry=findViewById(R.id.planexpiry);

        // Single-value read: the callback runs once with the profile snapshot and does not follow
        // later changes.
        FirebaseDatabase.getInstance()
                .getReference()
                .child("Profiles")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        {
                            // Without a plans child nothing more is read, so the labels keep
                            // whatever the layout gives them.
                            if (snapshot.child("Myplans").exists())
                            {
                                // Reads the plans node again as its own one-time query; the inner
                                // callback's parameter shadows the outer snapshot, so the code
                                // below works only on this fresh read.
                                snapshot.child("Myplans").getRef().addListenerForSingleValueEvent(
                                        new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                                // Children are visited in key order, so when several
                                                // plans are active, the last one visited sets the
                                                // labels.
                                                for (DataSnapshot snapshot1: snapshot.getChildren())
                                                {

                                                    // Key "01" gets a fixed label; every other key goes
                                                    // to the branch below, which picks its label from
                                                    // the key.
                                                    if (snapshot1.getKey().equals("01"))
                                                    {
                                                        // Entries without a timestamp are skipped entirely:
                                                        // no dates, no status and no labels.
                                                        if (snapshot1.child("timestamp").exists()) {

                                                            Calendar calendar = Calendar.getInstance();

                                                            // Duration is compared with the exact text "Annual";
                                                            // any other value, including a different letter
                                                            // case, counts as the 6-month term.
                                                            if (snapshot1.child("duration").getValue(String.class).equals("Annual"))
                                                            {
                                                                calendar.setTimeInMillis(snapshot1.child("timestamp").getValue(Long.class));
                                                                // Calendar.add rolls the year over when needed and
                                                                // clamps the day to the target month's length, so a
                                                                // start on the 31st plus 6 months can land on the
                                                                // 30th or on an earlier month-end.
                                                                calendar.add(Calendar.MONTH,12);
                                                            }
                                                            else
                                                            {
                                                                calendar.setTimeInMillis(snapshot1.child("timestamp").getValue(Long.class));
                                                                calendar.add(Calendar.MONTH,6);
                                                            }


                                                            // Start and end dates are written only when no end
                                                            // date is stored, so the first visit fixes them.
                                                            // Later visits recompute the expiry from the
                                                            // timestamp and never read the stored end date back.
                                                            if (!snapshot1.child("octa_end_date").exists())
                                                            {
                                                                Log.i("timestamp",String.valueOf(calendar.getTimeInMillis()));

                                                                snapshot1.child("octa_end_date").getRef().setValue(format.format(calendar.getTime()));
                                                                snapshot1.child("octa_start_date").getRef().setValue(format.format(new Date(snapshot1.child("timestamp").getValue(Long.class))));
                                                            }

                                                            // Compares the computed expiry with the device's
                                                            // current time; because after() is strict, an expiry
                                                            // equal to now counts as expired.
                                                            if (calendar.getTime().after(new Date())) {
                                                                // Status is rewritten on every visit even when it is
                                                                // unchanged, so a plan that lapsed since the last
                                                                // visit flips to expired on the next one.
                                                                snapshot1.child("status").getRef().setValue("active");
                                                                planname.setText("Octa Starter");
                                                                expiry.setText("Valid till " + format.format(calendar.getTime()));

                                                            } else {
                                                                // Expired plans leave the labels untouched.
                                                                snapshot1.child("status").getRef().setValue("expired");
                                                            }
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // Same expiry derivation and date writes as the "01"
                                                        // branch; only the label choice differs.
                                                        if (snapshot1.child("timestamp").exists()) {

                                                            Calendar calendar = Calendar.getInstance();

                                                            if (snapshot1.child("duration").getValue(String.class).equals("Annual"))
                                                            {
                                                                calendar.setTimeInMillis(snapshot1.child("timestamp").getValue(Long.class));
                                                                calendar.add(Calendar.MONTH,12);
                                                            }
                                                            else
                                                            {
                                                                calendar.setTimeInMillis(snapshot1.child("timestamp").getValue(Long.class));
                                                                calendar.add(Calendar.MONTH,6);
                                                            }


                                                            if (!snapshot1.child("octa_end_date").exists())
                                                            {
                                                                Log.i("timestamp",String.valueOf(calendar.getTimeInMillis()));

                                                                snapshot1.child("octa_end_date").getRef().setValue(format.format(calendar.getTime()));
                                                                snapshot1.child("octa_start_date").getRef().setValue(format.format(new Date(snapshot1.child("timestamp").getValue(Long.class))));
                                                            }

                                                            if (calendar.getTime().after(new Date())) {
                                                                snapshot1.child("status").getRef().setValue("active");
                                                                // Key "02" gets one fixed label, and every other key
                                                                // that is not "01" gets the other.
                                                                planname.setText(snapshot1.getKey().equals("02") ? "Octa Plus" : "Octa Pro");
                                                                expiry.setText("Valid till " + format.format(calendar.getTime()));

                                                            } else {
                                                                snapshot1.child("status").getRef().setValue("expired");
                                                            }

                                                        }
                                                    }

                                                }
                                            }

                                            // A failure of either read is ignored; the screen
                                            // simply stays as laid out.
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        }
                                );

                            }

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });


    }
}
