/*
 * Lists one profile's saved history for one health category from Firebase Realtime Database. The
 * "uid" and "title" intent extras pick the data. When the title is "water", it reads
 * Profiles/uid/water and shows glass counts with a stored date label. Any other title reads
 * Profiles/uid/title/saved and shows value plus unit with a relative update time. Both adapters
 * are always built, but only the one matching the title is attached to the RecyclerView, and a
 * one-shot read of the matching query swaps the progress bar for the list or the empty image. Both
 * adapters start listening in onResume and stop in onDestroy.
 */
package com.healthcare.octahealth;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import maes.tech.intentanim.CustomIntent;

public class FamilyHealthHistory extends AppCompatActivity {
    /**
     * The first adapter serves measurement entries; the second serves water entries.
     */
    FirebaseRecyclerAdapter<history, HistoryViewHolder> firebaseRecyclerAdapter;
    FirebaseRecyclerAdapter<history, HistoryViewHolder> firebaseRecyclerAdapter2;
    RecyclerView recyclerView;
    /**
     * Image shown instead of the list when the active query returns no data.
     */
    ImageView nothing;
    CircularProgressBar circularProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_health_history);

        recyclerView = findViewById(R.id.historyrecyview);
        nothing = findViewById(R.id.nothing);
        circularProgressBar = findViewById(R.id.circularProgressBar);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Both extras are used as path segments, so this activity must be started with "uid" and
        // "title" set, as FamilyHealthTracker does.
        Query query = FirebaseDatabase.getInstance().getReference().child("Profiles").child(getIntent().getStringExtra("uid"))
                .child(getIntent().getStringExtra("title")).child("saved").orderByChild("ranking");
        FirebaseRecyclerOptions<history> options = new FirebaseRecyclerOptions.Builder<history>()
                .setQuery(query, new SnapshotParser<history>() {
                    @NonNull
                    @Override
                    public history parseSnapshot(@NonNull DataSnapshot snapshot) {
                        // Builds each entry from its value and unit strings and its timestamp,
                        // which the binder treats as milliseconds.
                        return new history(
                                snapshot.child("value").getValue(String.class)
                                , snapshot.child("unit").getValue(String.class)
                                , snapshot.child("timestamp").getValue(Long.class)
                        );
                    }
                }).build();

        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<history, HistoryViewHolder>(options) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void onBindViewHolder(@NonNull HistoryViewHolder holder, int position, @NonNull history model) {
                // Value and unit are joined with no space, so "72" and "kg" show as "72kg".
                holder.value.setText(model.getValue() + model.getUnit());

                Date currentTime = Calendar.getInstance().getTime();
                System.out.println("Current time => " + currentTime);

                // This pattern matches the one in getDay, so a reading from the same calendar day
                // as now yields an equal string.
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String formattedDate = df.format(currentTime);

                // Same-day readings show only the clock time, such as "Updated Today, 09:30 AM".
                // Older ones show the full date and time from getDate.
                if (formattedDate.equals(getDay(model.getTimestamp()))) {
                    holder.dateandtime.setText("Updated Today, " + getTime(model.getTimestamp()));
                } else {
                    holder.dateandtime.setText("Updated, " + getDate(model.getTimestamp()));
                }
            }

            @NonNull
            @Override
            public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                // The row is inflated without attaching, because RecyclerView adds it to the list
                // itself.
                View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.historyitem, viewGroup, false);
                return new HistoryViewHolder(root);
            }
        };

        // The water query is built whatever the title is, since its adapter is created
        // unconditionally below.
        Query query2 = FirebaseDatabase.getInstance().getReference().child("Profiles").child(getIntent().getStringExtra("uid")).child("water").orderByChild("ranking");
        FirebaseRecyclerOptions<history> options2 = new FirebaseRecyclerOptions.Builder<history>()
                .setQuery(query2, new SnapshotParser<history>() {
                    @NonNull
                    @Override
                    public history parseSnapshot(@NonNull DataSnapshot snapshot) {
                        // Water entries reuse the two-argument form. The glass count becomes the
                        // value and the node key becomes the unit, which serves as the date label.
                        return new history(
                                snapshot.child("glasses").getValue(String.class)
                                , snapshot.getKey()
                        );
                    }
                }).build();

        // Only the query for the shown list decides the empty state. The listener fires once, and
        // on cancellation the progress bar stays visible.
        if (!getIntent().getStringExtra("title").equals("water")) {
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    circularProgressBar.setVisibility(View.GONE);
                    if (snapshot.exists()) {
                        nothing.setVisibility(View.GONE);
                    } else {
                        nothing.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } else {
            query2.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    circularProgressBar.setVisibility(View.GONE);
                    if (snapshot.exists()) {
                        nothing.setVisibility(View.GONE);
                    } else {
                        nothing.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }

        firebaseRecyclerAdapter2 = new FirebaseRecyclerAdapter<history, HistoryViewHolder>(options2) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void onBindViewHolder(@NonNull HistoryViewHolder holder, int position, @NonNull history model) {

                //for current date
                Date currentTime = Calendar.getInstance().getTime();
                System.out.println("Current time => " + currentTime);

                // The water node key is compared directly with this string, so this pattern must
                // match how those keys are written for the "Today" label to appear.
                SimpleDateFormat df = new SimpleDateFormat("dd MMMM,yyyy", Locale.getDefault());
                String formattedDate = df.format(currentTime);

                // Only the exact string "1" takes the singular. "0", "2" and any other value show
                // "glasses".
                if (model.getValue().equals("1")) {
                    holder.value.setText(model.getValue() + " glass");
                } else {
                    holder.value.setText(model.getValue() + " glasses");
                }

                // A key equal to today's formatted date gets the "Today, " prefix. Any other key
                // is shown unchanged.
                if (formattedDate.equals(model.getUnit())) {
                    holder.dateandtime.setText("Today, " + model.getUnit());
                } else {
                    holder.dateandtime.setText(model.getUnit());
                }
            }

            @NonNull
            @Override
            public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.historyitem, viewGroup, false);
                return new HistoryViewHolder(root);
            }
        };


        // Both branches use the same layout manager; only the attached adapter differs.
        if (!getIntent().getStringExtra("title").equals("water")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(firebaseRecyclerAdapter);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(firebaseRecyclerAdapter2);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both adapters listen even though only one is attached. They are stopped together in
        // onDestroy.
        firebaseRecyclerAdapter.startListening();
        firebaseRecyclerAdapter2.startListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        firebaseRecyclerAdapter2.stopListening();
        firebaseRecyclerAdapter.stopListening();
    }

    /**
     * Converts epoch milliseconds to a date and time on a 12-hour clock with an AM/PM marker, used
     * for readings from earlier days.
     */
    private String getDate(long milliSeconds) {
        // Create a DateFormatter object for displaying date in specified format.
        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(milliSeconds);
        Date date = calender.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, yyyy hh:mm aa");

        return formatter.format(date);
    }

    /**
     * Converts epoch milliseconds to a day-only string, compared with today's string to detect
     * same-day readings.
     */
    private String getDay(long milliSeconds) {
        // Create a DateFormatter object for displaying date in specified format.
        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(milliSeconds);
        Date date = calender.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");

        return formatter.format(date);
    }

    /**
     * Converts epoch milliseconds to hour and minute on a 12-hour clock, shown for same-day
     * readings.
     */
    private String getTime(long milliSeconds) {
        // Create a DateFormatter object for displaying date in specified format.
        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(milliSeconds);
        Date date = calender.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa");

        return formatter.format(date);
    }

    @Override
    public void onBackPressed() {
        // The transition is applied after the activity finishes, so leaving slides right-to-left.
        // The back view routes through here as well.
        super.onBackPressed();
        CustomIntent.customType(FamilyHealthHistory.this, "right-to-left");
    }

    /**
     * Holds the value and date text views of one history row and is shared by both adapters.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView value;
        TextView dateandtime;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            dateandtime = itemView.findViewById(R.id.dateandtime);
            value = itemView.findViewById(R.id.value);
        }
    }
}
