/*
 * Shows a signed-in user the medical records others have shared with them, reached through a uid
 * in the launching intent, a verified family member picked in the spinner, or a typed health ID.
 * Each path stores KEY and SECRET from the ExtraInfo node, then calls listen on that person's
 * Records node. That callback rebuilds list from entries granting the current uid access and
 * starts a retrieval task. The task lists Amazon S3 objects under the person's lowercase health
 * ID, adds the granted ones, and shows the sorted list through a new MedicalAdapter.
 */
package com.healthcare.octahealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.bumptech.glide.Glide;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import dmax.dialog.SpotsDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import maes.tech.intentanim.CustomIntent;

/**
 * The adapter, view holder and both tasks are inner classes, so they read and write the activity's
 * fields directly, among them list, recyclerView, nothing and alertDialog.
 */
public class FamilyRecords extends AppCompatActivity {
    TextInputEditText searchtext;
    /**
     * Card with the search result's name, health ID and picture. It is hidden again whenever a
     * records load starts or the spinner selection changes.
     */
    CardView searchcard;
    /**
     * nothing is the empty-state image. A retrieval task shows it when the final list is empty,
     * and it is hidden when a search starts or any record row attaches to the window.
     */
    ImageView search,nothing;
    TextView healthid, name, access;
    ImageView profilepic;
    TextInputLayout searchlayout;
    int i = 1;
    /**
     * Parallel lists for the spinner. Index 0 holds the placeholder label and the string "null",
     * and each verified member adds a name and a uid at the same index, so one selected position
     * reads both.
     */
    ArrayList<String> names,uids;
    RecyclerView recyclerView;
    /**
     * Progress dialog for the current records load. Each load replaces it, and it is dismissed by
     * that load's cancel callbacks or by the task's onPostExecute.
     */
    AlertDialog alertDialog = null;
    /**
     * Records of the person being viewed. A new list is created on each Records change, the S3
     * ETag lookups append to it, and the adapter that displays it holds the same object.
     */
    ArrayList<medicalrecord> list;
    /**
     * Static, so the values read from ExtraInfo are visible to the task classes. Both tasks skip
     * the S3 listing while KEY is null.
     */
    private static String KEY,SECRET;
    /**
     * The single Records query being observed and its listener, kept so that listen and onDestroy
     * can detach it. Both are always assigned together.
     */
    Query recordsQuery;
    ValueEventListener recordsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_records);
        // The back arrow takes the same path as the system back button, including the Home
        // redirect and the transition.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        searchtext = findViewById(R.id.searchtext);
        searchcard = findViewById(R.id.searchcard);
        search = findViewById(R.id.search);
        healthid = findViewById(R.id.healthid);
        name = findViewById(R.id.name);
        profilepic = findViewById(R.id.profilepic);
        access = findViewById(R.id.access);
        nothing = findViewById(R.id.nothing);
        // textField2 is the TextInputLayout that wraps the search box and shows its inline error.
        searchlayout = findViewById(R.id.textField2);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty box only shows an inline error and starts no query. The text watcher
                // below clears that error as soon as anything is typed.
                if (searchtext.getText().toString().equals("")){
                    searchlayout.setError("Enter Health Id");
                }
                else {
                    // The empty-state image from an earlier load is hidden while a new search
                    // runs.
                    nothing.setVisibility(View.GONE);
                    hideKeyboard(FamilyRecords.this);
                    // Non-cancelable progress dialog that blocks input until the profile lookup
                    // returns or is cancelled.
                    AlertDialog searchingDialog = new SpotsDialog.Builder()
                            .setCancelable(false)
                            .setContext(FamilyRecords.this)
                            .setTheme(R.style.ProgressDialog)
                            .setMessage("Searching")
                            .build();
                    searchingDialog.show();

                    // Health IDs are matched in lowercase with a fixed domain suffix appended, so
                    // typing "John" queries "john" plus that suffix. A profile's stored healthid
                    // must be in exactly that form to match.
                    FirebaseDatabase.getInstance().getReference().child("Profiles").orderByChild("healthid").equalTo(searchtext.getText().toString().toLowerCase()+"@octa.health").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Dismissed before branching, so the fallback search under
                            // ChildMedicalRecords runs without a progress dialog.
                            searchingDialog.dismiss();
                            if (snapshot.exists())
                            {
                                searchcard.setVisibility(View.VISIBLE);

                                Iterator<DataSnapshot> items = snapshot.getChildren().iterator();

                                // Only the first matching profile is shown on the card; any
                                // further matches are ignored.
                                if (items.hasNext())
                                {
                                    DataSnapshot dataSnapshot = items.next();
                                    name.setText(dataSnapshot.child("name").getValue(String.class));
                                    healthid.setText(dataSnapshot.child("healthid").getValue(String.class));


                                    // When the profile has no picture, a single read of the
                                    // database root supplies the root-level profilepic value, and
                                    // that value is loaded instead.
                                    if (!dataSnapshot.child("profilepic").exists()){
                                        FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                Glide.with(FamilyRecords.this).load(snapshot.child("profilepic").getValue(String.class)).into(profilepic);
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    }
                                    else {
                                        // Otherwise the profile's own picture URL is loaded into
                                        // the card through Glide.
                                        Glide.with(FamilyRecords.this).load(dataSnapshot.child("profilepic").getValue(String.class)).into(profilepic);
                                    }

                                    // The click listener is replaced on every successful search,
                                    // so the access button always opens the records of the most
                                    // recent match, identified by its key under Profiles.
                                    access.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The card is hidden and the list shown before any
                                            // data arrives, and the dialog covers the wait.
                                            searchcard.setVisibility(View.GONE);
                                            alertDialog = new SpotsDialog.Builder()
                                                    .setCancelable(false)
                                                    .setContext(FamilyRecords.this)
                                                    .setTheme(R.style.ProgressDialog)
                                                    .setMessage("Checking Shared Records")
                                                    .build();
                                            alertDialog.show();

                                            recyclerView.setVisibility(View.VISIBLE);
                                            // Records node of the matched profile. Once the
                                            // credentials are stored, listen observes it
                                            // continuously.
                                            Query query = FirebaseDatabase.getInstance().getReference().child("Profiles").child(dataSnapshot.getKey()).child("Records");

                                            // The credentials must be stored before listen is
                                            // called, because the records callback starts the task
                                            // that reads KEY and SECRET.
                                            FirebaseDatabase.getInstance().getReference().child("ExtraInfo").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                                    KEY = snapshot.child("AWSKEY").getValue(String.class);
                                                    SECRET = snapshot.child("AWSSECRET").getValue(String.class);

                                                    // listen detaches any earlier records listener, so
                                                    // only this profile's Records node drives list from
                                                    // now on. Each later change to the node runs this
                                                    // callback again and repeats the S3 pass.
                                                    listen(query.getRef(), new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            // A fresh list on every snapshot, so records of a
                                                            // previous person or an earlier snapshot are not
                                                            // carried over.
                                                            list = new ArrayList<>();
                                                            list.clear();
                                                            for (DataSnapshot snapshot1 : snapshot.getChildren())
                                                            {
                                                                // A record is kept only when its fileaccess map has
                                                                // a child named by the current user's uid, and
                                                                // entries without fileaccess are skipped. This needs
                                                                // a signed-in user, because getCurrentUser() is
                                                                // dereferenced directly.
                                                                if (snapshot1.child("fileaccess").exists() && snapshot1.child("fileaccess").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).exists())
                                                                {
                                                                    medicalrecord record = new medicalrecord(snapshot1.child("filetype").getValue(String.class),snapshot1.child("url").getValue(String.class),snapshot1.child("extension").getValue(String.class),snapshot1.child("filename").getValue(String.class),snapshot1.child("access").getValue(String.class),snapshot1.getKey(),"Records",snapshot1.child("timestamp").getValue(Long.class));

                                                                    list.add(record);

                                                                }
                                                            }

                                                            // The profile is read again to get its health ID,
                                                            // which becomes the S3 key prefix in lowercase. The
                                                            // task receives that prefix and the profile key.
                                                            FirebaseDatabase.getInstance().getReference().child("Profiles").child(dataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                    new RetrieveRecordsTask().execute(snapshot.child("healthid").getValue(String.class).toLowerCase(),dataSnapshot.getKey());
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError error) {

                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {
                                                            // If the Records read is cancelled, only the dialog
                                                            // closes; no task starts and the list on screen
                                                            // stays as it was.
                                                            alertDialog.dismiss();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                                }

                            }
                            else
                            {
                                // When no adult profile matches, the same lowercased health ID
                                // with its suffix is looked up under ChildMedicalRecords.
                                FirebaseDatabase.getInstance().getReference().child("ChildMedicalRecords").orderByChild("healthid").equalTo(searchtext.getText().toString().toLowerCase()+"@octa.health").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                                        if (snapshot.exists())
                                        {
                                            // The card appears for a child match exactly as it
                                            // does for a profile match.
                                            searchcard.setVisibility(View.VISIBLE);

                                            // Every match runs through this loop, so with several
                                            // matches the card and the access button end up bound
                                            // to the last one.
                                            for (DataSnapshot snapshot1 : snapshot.getChildren())
                                            {

                                                name.setText(snapshot1.child("name").getValue(String.class));
                                                healthid.setText(snapshot1.child("healthid").getValue(String.class));


                                                // Same root-level picture fallback as for profiles.
                                                if (!snapshot1.child("profilepic").exists()){
                                                    FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            Glide.with(FamilyRecords.this).load(snapshot.child("profilepic").getValue(String.class)).into(profilepic);
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });
                                                }
                                                else {
                                                    Glide.with(FamilyRecords.this).load(snapshot1.child("profilepic").getValue(String.class)).into(profilepic);
                                                }

                                                access.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Same sequence as for profiles: hide the card, show
                                                        // the dialog and the list, store the credentials,
                                                        // then listen.
                                                        searchcard.setVisibility(View.GONE);
                                                        alertDialog = new SpotsDialog.Builder()
                                                                .setCancelable(false)
                                                                .setContext(FamilyRecords.this)
                                                                .setTheme(R.style.ProgressDialog)
                                                                .setMessage("Checking Shared Records")
                                                                .build();
                                                        alertDialog.show();

                                                        recyclerView.setVisibility(View.VISIBLE);
                                                        // Child records live under ChildMedicalRecords
                                                        // rather than Profiles, and RetrieveChildRecordsTask
                                                        // reads the AWSRecords grants from that same node.
                                                        Query query = FirebaseDatabase.getInstance().getReference().child("ChildMedicalRecords").child(snapshot1.getKey()).child("Records");

                                                        FirebaseDatabase.getInstance().getReference().child("ExtraInfo").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                                                KEY = snapshot.child("AWSKEY").getValue(String.class);
                                                                SECRET = snapshot.child("AWSSECRET").getValue(String.class);

                                                                // Same listener swap as for profiles. The loop
                                                                // variable is named snapshot2 because snapshot1 is
                                                                // the matched child captured by this closure.
                                                                listen(query.getRef(), new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                        list = new ArrayList<>();
                                                                        list.clear();
                                                                        for (DataSnapshot snapshot2 : snapshot.getChildren())
                                                                        {
                                                                            if (snapshot2.child("fileaccess").exists() && snapshot2.child("fileaccess").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).exists())
                                                                            {
                                                                                medicalrecord record = new medicalrecord(snapshot2.child("filetype").getValue(String.class),snapshot2.child("url").getValue(String.class),snapshot2.child("extension").getValue(String.class),snapshot2.child("filename").getValue(String.class),snapshot2.child("access").getValue(String.class),snapshot2.getKey(),"Records",snapshot2.child("timestamp").getValue(Long.class));

                                                                                list.add(record);

                                                                            }
                                                                        }

                                                                        // The child's node is read again for its health ID,
                                                                        // which is passed lowercased as the S3 prefix
                                                                        // together with the child's key.
                                                                        FirebaseDatabase.getInstance().getReference().child("ChildMedicalRecords").child(snapshot1.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                new RetrieveChildRecordsTask().execute(snapshot.child("healthid").getValue(String.class).toLowerCase(),snapshot1.getKey());
                                                                            }

                                                                            @Override
                                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                                            }
                                                                        });
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError error) {
                                                                        alertDialog.dismiss();
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError error) {
                                                                alertDialog.dismiss();
                                                            }
                                                        });
                                                    }
                                                });
                                            }

                                        }
                                        else
                                        {
                                            // Neither node holds this health ID, so an alert with
                                            // a single dismiss button reports it and the card
                                            // stays hidden.
                                            new CFAlertDialog.Builder(FamilyRecords.this)
                                                    .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                                                    .setTitle("No user exists")
                                                    .setMessage("Can't find this healthid")
                                                    .addButton("OKAY", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END,
                                                            (dialog, which) -> dialog.dismiss())
                                                    .show();
                                        }

                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }


                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            // If the profile lookup is cancelled, only the dialog closes and no
                            // fallback search runs.
                            searchingDialog.dismiss();
                        }
                    });
                }
            }
        });

        searchtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setError above turns the error area on; disabling it here hides the message once
                // the field holds any text.
                if (!s.toString().equals("")) {
                    searchlayout.setErrorEnabled(false);
                }
            }
        });

        // The recycler gets its layout manager before any load path can run a task that sets its
        // adapter.
        recyclerView = findViewById(R.id.familyrecordsrecyview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // A uid extra opens that person's Profiles records at once, following the same
        // credentials, listen and task sequence as a search, but with no card shown.
        if (getIntent().getStringExtra("uid")!=null)
        {
            Log.i("uidintent",getIntent().getStringExtra("uid"));
            alertDialog = new SpotsDialog.Builder()
                    .setCancelable(false)
                    .setContext(FamilyRecords.this)
                    .setTheme(R.style.ProgressDialog)
                    .setMessage("Checking Shared Records")
                    .build();
            alertDialog.show();

            recyclerView.setVisibility(View.VISIBLE);
            // Records node of the person named by the uid extra.
            Query query = FirebaseDatabase.getInstance().getReference().child("Profiles").child(getIntent().getStringExtra("uid")).child("Records");

            FirebaseDatabase.getInstance().getReference().child("ExtraInfo").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    KEY = snapshot.child("AWSKEY").getValue(String.class);
                    SECRET = snapshot.child("AWSSECRET").getValue(String.class);

                    listen(query.getRef(), new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            list = new ArrayList<>();
                            list.clear();
                            for (DataSnapshot snapshot1 : snapshot.getChildren())
                            {
                                if (snapshot1.child("fileaccess").exists() && snapshot1.child("fileaccess").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).exists())
                                {
                                    medicalrecord record = new medicalrecord(snapshot1.child("filetype").getValue(String.class),snapshot1.child("url").getValue(String.class),snapshot1.child("extension").getValue(String.class),snapshot1.child("filename").getValue(String.class),snapshot1.child("access").getValue(String.class),snapshot1.getKey(),"Records",snapshot1.child("timestamp").getValue(Long.class));

                                    list.add(record);

                                }
                            }

                            // The profile is read for its health ID, which serves as the S3 prefix
                            // in lowercase.
                            FirebaseDatabase.getInstance().getReference().child("Profiles").child(getIntent().getStringExtra("uid")).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    new RetrieveRecordsTask().execute(snapshot.child("healthid").getValue(String.class).toLowerCase(),getIntent().getStringExtra("uid"));
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            alertDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    alertDialog.dismiss();
                }
            });
        }

        // Fills the spinner from the current user's Family Members, read once. Members added later
        // appear only when this activity is created again.
        FirebaseDatabase.getInstance().getReference().child("Profiles").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("Family Members").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot1) {
                // Both lists are rebuilt with the placeholder at index 0, so spinner position 0
                // never maps to a real uid.
                i = 1;
                    names = new ArrayList<>();
                    uids = new ArrayList<>();
                    names.add("Choose A Family Member");
                    uids.add("null");

                for (DataSnapshot dataSnapshot : snapshot1.getChildren()) {
                    // A member is listed only when verified holds the string "true" and a uid is
                    // present; a missing or different verified value skips the member. The
                    // member's profile is then read, and the member is added only if that profile
                    // exists.
                    if (dataSnapshot.child("verified").exists() && dataSnapshot.child("verified").getValue(String.class).equals("true") && dataSnapshot.child("uid").exists()) {
                        FirebaseDatabase.getInstance().getReference().child("Profiles").child(dataSnapshot.child("uid").getValue(String.class)).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    // Name and uid come from the Family Members entry, not from
                                    // the profile, and are added as a pair so the indexes stay
                                    // aligned. The spinner adapter is then notified.
                                    names.add(dataSnapshot.child("name").getValue(String.class));
                                    uids.add(dataSnapshot.child("uid").getValue(String.class));
                                    ((ArrayAdapter) ((Spinner) findViewById(R.id.spinner)).getAdapter()).notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }
                }

                // The adapter built below keeps the names list itself, so names added by the
                // profile checks above show up after notifyDataSetChanged.
                Spinner spinner = findViewById(R.id.spinner);

// Create an ArrayAdapter using the names list and a default spinner layout
                ArrayAdapter adapter = new ArrayAdapter(FamilyRecords.this,
                        android.R.layout.simple_spinner_item,
                        names);

// Specify the layout to use when the list of choices appears
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
                spinner.setAdapter(adapter);

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        searchcard.setVisibility(View.GONE);
                        // Position 0 is the placeholder: choosing it hides the list and starts no
                        // load.
                        if (position == 0)
                        {
                            recyclerView.setVisibility(View.GONE);
                        }
                        else {
                            alertDialog = new SpotsDialog.Builder()
                                    .setCancelable(false)
                                    .setContext(FamilyRecords.this)
                                    .setTheme(R.style.ProgressDialog)
                                    .setMessage("Checking Shared Records")
                                    .build();
                            alertDialog.show();

                            recyclerView.setVisibility(View.VISIBLE);
                            // uids.get(position) picks the member's uid at the same index as the
                            // visible name.
                            Query query = FirebaseDatabase.getInstance().getReference().child("Profiles").child(uids.get(position)).child("Records");

                            FirebaseDatabase.getInstance().getReference().child("ExtraInfo").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    KEY = snapshot.child("AWSKEY").getValue(String.class);
                                    SECRET = snapshot.child("AWSSECRET").getValue(String.class);

                                    listen(query.getRef(), new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            list = new ArrayList<>();
                                            list.clear();
                                            for (DataSnapshot snapshot1 : snapshot.getChildren())
                                            {
                                                if (snapshot1.child("fileaccess").exists() && snapshot1.child("fileaccess").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).exists())
                                                {
                                                    medicalrecord record = new medicalrecord(snapshot1.child("filetype").getValue(String.class),snapshot1.child("url").getValue(String.class),snapshot1.child("extension").getValue(String.class),snapshot1.child("filename").getValue(String.class),snapshot1.child("access").getValue(String.class),snapshot1.getKey(),"Records",snapshot1.child("timestamp").getValue(Long.class));

                                                    list.add(record);

                                                }
                                            }

                                            // Unlike the other paths, the task starts only if the
                                            // member's profile still exists, so a missing profile
                                            // leaves the dialog showing.
                                            FirebaseDatabase.getInstance().getReference().child("Profiles").child(uids.get(position)).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    if (snapshot.exists())
                                                    {
                                                        new RetrieveRecordsTask().execute(snapshot.child("healthid").getValue(String.class).toLowerCase(),uids.get(position));
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    alertDialog.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /** Listens to the records shown now; the listener for the records shown before is removed. */
    private void listen(Query query, ValueEventListener listener) {
        // Removing the old listener first means a new selection never leaves an earlier person's
        // listener rebuilding list. recordsQuery is non-null whenever recordsListener is, because
        // both are assigned together.
        if (recordsListener != null) recordsQuery.removeEventListener(recordsListener);
        recordsQuery = query;
        // addValueEventListener returns the listener it was given, which is kept for later
        // removal. It fires once with the current data and again on every change.
        recordsListener = query.addValueEventListener(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the live Records listener so it stops delivering callbacks into a destroyed
        // activity.
        if (recordsListener != null) recordsQuery.removeEventListener(recordsListener);
    }

    /**
     * Formats epoch milliseconds in the device's default time zone and locale: two-digit day,
     * short month name, a comma, four-digit year, then 12-hour hours and minutes with the AM/PM
     * marker.
     */
    private String getDate(long millisec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millisec);
        Date date = calendar.getTime();
        return new SimpleDateFormat("dd MMM, yyyy hh:mm aa").format(date);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity first. When the launching intent carries an
        // ac extra, Home is started as well, so going back lands there.
        super.onBackPressed();

        if (getIntent().getStringExtra("ac")!=null){
            startActivity(new Intent(FamilyRecords.this,Home.class));
            finish();
        }
        // The right-to-left transition is applied on every back press, whichever path was taken.
        CustomIntent.customType(this, "right-to-left");
    }

    /**
     * Shows list rows as view-only: the row layout's action controls are hidden, and tapping a row
     * opens the file in Webview.
     */
    class MedicalAdapter extends RecyclerView.Adapter<MedicalViewHolder> {

        /**
         * The same ArrayList the task passed in, so later appends to list reach this adapter once
         * it is notified.
         */
        ArrayList<medicalrecord> items;
        public MedicalAdapter(ArrayList<medicalrecord> items) {
            this.items = items;
        }

        @Override
        public void onViewAttachedToWindow(MedicalViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Any row attaching to the window hides the empty-state image, which covers records
            // that arrive after onPostExecute has already shown it.
            nothing.setVisibility(View.GONE);
        }

        @NonNull
        @Override
        public MedicalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.medicaliteme,parent,false);
            return new MedicalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MedicalViewHolder holder, int position) {
            medicalrecord medicalrecordcurrent = items.get(position);
            holder.filename.setText(medicalrecordcurrent.getFilename());
            holder.filetype.setText(medicalrecordcurrent.getFiletype());
            // The record timestamp is shown through getDate, so it has to be epoch milliseconds.
            holder.datetime.setText(getDate(medicalrecordcurrent.getTimestamp()));
            // The access label, download, options and the row's spinner are hidden because these
            // records belong to someone else and are only viewed.
            holder.access.setVisibility(View.GONE);

            holder.download.setVisibility(View.GONE);
            holder.options.setVisibility(View.GONE);

            // The dots are stripped before the MIME lookup, so ".jpg" is looked up as "jpg" and
            // usually gives image/jpeg.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(medicalrecordcurrent.getExtension().replace(".",""));
            holder.preview.setVisibility(View.VISIBLE);
            holder.previewtext.setVisibility(View.GONE);
            if (mimeType != null) {
                if (mimeType.contains("image/")) {
                    // Images load through Glide, with a thumbnail at a quarter of full size shown
                    // first. PDFs get a fixed icon instead.
                    Glide.with(getApplicationContext()).load(medicalrecordcurrent.getUrl()).thumbnail(0.25f).into(holder.preview);
                } else if (mimeType.contains("pdf")) {
                    //pdf
                    //set default image.
                    holder.preview.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.pdficon));
                } else {
                    // Other known types show the extension as text in place of a preview, so
                    // ".txt" appears as TXT.
                    holder.preview.setVisibility(View.GONE);
                    holder.previewtext.setVisibility(View.VISIBLE);
                    holder.previewtext.setText(medicalrecordcurrent.getExtension().replace(".","").toUpperCase());
                }
            } else {
                // Extensions the map does not know get the No Preview label.
                holder.preview.setVisibility(View.GONE);
                holder.previewtext.setVisibility(View.VISIBLE);
                holder.previewtext.setText("No Preview");
            }
            
            holder.layout.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Webview always receives viewonly, plus one URL extra whose name depends on
                    // the extension: pdfurl for .pdf, url for .doc or .docx, and img for anything
                    // else. The comparison lowercases first, so .PDF counts as a PDF.
                    Intent intentview = new Intent(FamilyRecords.this,Webview.class);
                    intentview.putExtra("viewonly","true");
                    if (medicalrecordcurrent.getExtension().toLowerCase().equals(".pdf"))
                    {
                        intentview.putExtra("pdfurl",medicalrecordcurrent.getUrl());
                    }
                    else if (medicalrecordcurrent.getExtension().toLowerCase().equals(".doc") || medicalrecordcurrent.getExtension().toLowerCase().equals(".docx")){
                        intentview.putExtra("url",medicalrecordcurrent.getUrl());
                    }
                    else {
                        intentview.putExtra("img",medicalrecordcurrent.getUrl());
                    }
                    startActivity(intentview);
                    CustomIntent.customType(FamilyRecords.this, "left-to-right");
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class MedicalViewHolder extends RecyclerView.ViewHolder {
        TextView filename,filetype,download;
        ImageView options,preview;
        TextView previewtext,datetime,access;
        ImageView share;
        PowerSpinnerView layout;

        /**
         * Looks up each row's views once per inflated row. layout is the row's PowerSpinnerView,
         * found by the spinner id.
         */
        public MedicalViewHolder(@NonNull View itemView) {
            super(itemView);
            filename = itemView.findViewById(R.id.filename);
            filetype = itemView.findViewById(R.id.filetype);
            download = itemView.findViewById(R.id.download);
            options = itemView.findViewById(R.id.options);
            preview = itemView.findViewById(R.id.preview);
            previewtext = itemView.findViewById(R.id.previewtext);
            datetime = itemView.findViewById(R.id.datetime);
            access = itemView.findViewById(R.id.access);
            share = itemView.findViewById(R.id.share);
            layout = itemView.findViewById(R.id.spinner);
        }
    }


    /**
     * Adds a Profiles entry's S3-stored records to list. execute takes the lowercase health ID as
     * the key prefix and the profile key as its second argument.
     */
    class RetrieveRecordsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Logs list as it stands before the S3 pass.
            Log.i("prelist", String.valueOf(list));
        }

        /**
         * Runs on a background thread, where the S3 calls block. The Firebase reads it starts
         * deliver their results later on the main thread.
         */
        protected Void doInBackground(String... strings) {
            try {
                // With no key, the S3 listing is skipped and onPostExecute shows only the records
                // that came from Firebase.
                if (KEY!=null)
                {
                    // Use provided key
                    AWSCredentials credentials = new BasicAWSCredentials(KEY, SECRET);
                    AmazonS3Client s3Client = new AmazonS3Client(credentials);
                    s3Client.setEndpoint("https://s3.ap-south-1.amazonaws.com");
                    // Lists the objects whose keys start with the health ID, which keeps each
                    // person's files under their own prefix. One call returns one listing page.
                    ObjectListing objects = s3Client.listObjects(new ListObjectsRequest()
                            .withBucketName("my-reports.records.example")
                            .withPrefix(strings[0]));
                    for (S3ObjectSummary objectSummary : objects.getObjectSummaries()) {
                        Log.i("key", String.valueOf(objectSummary.getKey()));
                        // The name is the part of the key after its last slash: "folder/scan.jpg"
                        // gives "scan.jpg". A key with no slash gives index -1 + 1 = 0, which is
                        // the whole key.
                        Log.i("name", String.valueOf(objectSummary.getKey()).substring(objectSummary.getKey().lastIndexOf("/")+1));
                        Log.i("url", String.valueOf(s3Client.getUrl("my-reports.records.example", objectSummary.getKey())));
                        Log.i("metadata", String.valueOf(objectSummary.getLastModified()));
                        // Keys without a dot are skipped, which also ensures lastIndexOf(".")
                        // below is never -1.
                        if (String.valueOf(objectSummary.getKey()).contains("."))
                        {
                            // Each object starts its own read of AWSRecords. The ETag is the child
                            // key that links an S3 object to its access grants.
                            FirebaseDatabase.getInstance().getReference().child("Profiles").child(strings[1]).child("AWSRecords").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    if (snapshot.child(objectSummary.getETag()).exists())
                                    {
                                        Log.i("string1",strings[1]);
                                        // The object is shown only when AWSRecords has an entry
                                        // for its ETag and that entry's fileaccess holds the
                                        // current uid.
                                        if (snapshot.child(objectSummary.getETag()).child("fileaccess").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).exists())
                                        {
                                            Log.i("uidhere","true");
                                            Log.i("extension",String.valueOf(objectSummary.getKey()).substring(objectSummary.getKey().lastIndexOf(".")));
                                            // The extension runs from the key's last dot, so
                                            // "folder/scan.jpg" gives ".jpg". The record is typed
                                            // Medical Report with access private, keyed by ETag,
                                            // sourced from AWSRecords, and timed by its
                                            // last-modified milliseconds.
                                            medicalrecord record = new medicalrecord("Medical Report",String.valueOf(s3Client.getUrl("my-reports.records.example", objectSummary.getKey())),String.valueOf(objectSummary.getKey()).substring(objectSummary.getKey().lastIndexOf(".")),String.valueOf(objectSummary.getKey()).substring(objectSummary.getKey().lastIndexOf("/")+1),"private",objectSummary.getETag(),"AWSRecords",objectSummary.getLastModified().getTime());
                                            list.add(record);
                                            // These callbacks run on the main thread after the
                                            // background work, possibly after onPostExecute has
                                            // set the adapter. The notify then refreshes the rows
                                            // whenever an adapter exists.
                                            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                                            Log.i("list", String.valueOf(list));
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                        }

                    }
                }

            } catch (Exception e) {
                // Toasts must be shown from the main thread
                runOnUiThread(() -> Toast.makeText(FamilyRecords.this, "Failed To Fetch Records", Toast.LENGTH_SHORT).show());
            }
            // Null is returned on success or failure alike, so onPostExecute always runs and shows
            // whatever list holds at that moment.
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (alertDialog!=null)
            {
                // Closes the progress dialog of the load that started this task.
                alertDialog.dismiss();
            }

            Log.i("postlist", String.valueOf(list));

            // Sorted with medicalrecord.DateComparator before display. Records appended later by
            // the ETag lookups go to the end of the list.
            Collections.sort(list,medicalrecord.DateComparator);
            // A new adapter for each pass, wrapping list itself rather than a copy of its
            // contents.
            recyclerView.setAdapter(new MedicalAdapter(list));

            // With zero items the empty-state image is shown; otherwise the list is made visible
            // and refreshed.
            if (recyclerView.getAdapter().getItemCount()==0)
            {
                nothing.setVisibility(View.VISIBLE);
            }
            else {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Same flow as RetrieveRecordsTask, but the grants are read from the child's node under
     * ChildMedicalRecords.
     */
    class RetrieveChildRecordsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Logs list as it stands before the S3 pass.
            Log.i("prelist", String.valueOf(list));
        }

        protected Void doInBackground(String... strings) {
            try {
                // With no key, only the records that came from Firebase are shown.
                if (KEY!=null)
                {
                    // Use provided key
                    AWSCredentials credentials = new BasicAWSCredentials(KEY, SECRET);
                    AmazonS3Client s3Client = new AmazonS3Client(credentials);
                    s3Client.setEndpoint("https://s3.ap-south-1.amazonaws.com");
                    // Keys are listed under the child's lowercase health ID prefix.
                    ObjectListing objects = s3Client.listObjects(new ListObjectsRequest()
                            .withBucketName("my-reports.records.example")
                            .withPrefix(strings[0]));
                    for (S3ObjectSummary objectSummary : objects.getObjectSummaries()) {
                        Log.i("key", String.valueOf(objectSummary.getKey()));
                        Log.i("name", String.valueOf(objectSummary.getKey()).substring(objectSummary.getKey().lastIndexOf("/")+1));
                        Log.i("url", String.valueOf(s3Client.getUrl("my-reports.records.example", objectSummary.getKey())));
                        Log.i("metadata", String.valueOf(objectSummary.getLastModified()));
                        // Dotless keys are skipped, so the extension substring below always finds
                        // a dot.
                        if (String.valueOf(objectSummary.getKey()).contains("."))
                        {
                            // The second task argument is the child's key under
                            // ChildMedicalRecords, where the ETag grants are kept.
                            FirebaseDatabase.getInstance().getReference().child("ChildMedicalRecords").child(strings[1]).child("AWSRecords").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    if (snapshot.child(objectSummary.getETag()).exists())
                                    {
                                        Log.i("string1",strings[1]);
                                        if (snapshot.child(objectSummary.getETag()).child("fileaccess").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).exists())
                                        {
                                            Log.i("uidhere","true");
                                            Log.i("extension",String.valueOf(objectSummary.getKey()).substring(objectSummary.getKey().lastIndexOf(".")));
                                            medicalrecord record = new medicalrecord("Medical Report",String.valueOf(s3Client.getUrl("my-reports.records.example", objectSummary.getKey())),String.valueOf(objectSummary.getKey()).substring(objectSummary.getKey().lastIndexOf(".")),String.valueOf(objectSummary.getKey()).substring(objectSummary.getKey().lastIndexOf("/")+1),"private",objectSummary.getETag(),"AWSRecords",objectSummary.getLastModified().getTime());
                                            list.add(record);
                                            // Refreshes the rows when these late additions arrive
                                            // after the adapter has been set.
                                            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                                            Log.i("list", String.valueOf(list));
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                        }

                    }
                }

            } catch (Exception e) {
                // Toasts must be shown from the main thread
                runOnUiThread(() -> Toast.makeText(FamilyRecords.this, "Failed To Fetch Records", Toast.LENGTH_SHORT).show());
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (alertDialog!=null)
            {
                alertDialog.dismiss();
            }

            Log.i("postlist", String.valueOf(list));

            // Sorted with medicalrecord.DateComparator before being wrapped in a new adapter.
            Collections.sort(list,medicalrecord.DateComparator);
            recyclerView.setAdapter(new MedicalAdapter(list));

            // With zero items the empty-state image is shown; otherwise the list is made visible.
            if (recyclerView.getAdapter().getItemCount()==0)
            {
                nothing.setVisibility(View.VISIBLE);
            }
            else {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Hides the soft keyboard for the activity. When nothing has focus, a new View is used, so
     * getWindowToken is never called on null.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
