/*
 * Lets the signed-in user claim a health id built from a username, checks it against every other
 * profile and every child record, then saves an alerts preference and the id and flips to a card
 * showing name and id. The username field is filled from the profile's phone number and cannot be
 * typed into, so the id comes from that number. One check button works in two modes chosen by its
 * own label: first the availability scan, then, after a clear scan, the confirmation that writes
 * to the database. The counter field carries match results across the two nested scans. The
 * continue button moves on to the family-invite screen.
 */
package com.healthcare.octahealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import dmax.dialog.SpotsDialog;

import maes.tech.intentanim.CustomIntent;

/**
 * Every database path is built under the current user's key, which is read from the auth instance
 * at each call rather than kept in a field.
 */
public class OctaCardSetup extends AppCompatActivity {

    /**
     * Match counter for the availability check: reset to 0 before each check, raised at most once
     * per scan because each scan stops at its first hit, and read after each scan; any value above
     * 0 means the id is taken.
     */
    int i=0;
    TextView check,continuee,name,octaid;
    TextInputEditText username;
    TextInputLayout usernamelayout;
    /**
     * The first layout holds the username form and the second holds the finished card; they are
     * swapped once the id is saved. progresslayout covers the screen until the opening profile
     * read ends.
     */
    ConstraintLayout constraintLayout1,constraintLayout2,progresslayout;
    ImageView cross;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_octa_card_setup);

        check=findViewById(R.id.checkavailability);
        username=findViewById(R.id.username);
        usernamelayout=findViewById(R.id.textField2);
        constraintLayout1=findViewById(R.id.cons1);
        constraintLayout2=findViewById(R.id.cons2);
        name=findViewById(R.id.name);
        octaid=findViewById(R.id.octaid);
        continuee=findViewById(R.id.continuee);
        progresslayout=findViewById(R.id.progresslayout);
        cross=findViewById(R.id.cross);

        // Removing the key listener blocks typing while setText still works, so the field's text
        // comes only from the profile phone or from being cleared after a clash.
        username.setKeyListener(null);

        // One-time read of the user's own profile to prefill the username.
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("Profiles")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The overlay is hidden on both success and failure, so the screen does
                        // not stay blocked.
                        progresslayout.setVisibility(View.GONE);
                        // Drops the first three characters of the stored phone, e.g. a
                        // 13-character value leaves its last 10; the availability scan applies the
                        // same cut to other profiles' phones.
                        username.setText(snapshot.child("phone").getValue(String.class).substring(3));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        progresslayout.setVisibility(View.GONE);
                        Toast.makeText(OctaCardSetup.this, "Some Error Occurred. Please Try Again", Toast.LENGTH_SHORT).show();

                    }
                });


        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Closing writes nothing by itself; values already saved by a confirmation stay saved.
            finish();
            }
        });

        continuee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is the string "true", not a boolean.
                Intent intent=new Intent(OctaCardSetup.this, InviteFamilyMembers.class);
                intent.putExtra("newhealthid","true");
                startActivity(intent);
                // Finishing removes this screen from the back stack; the fade transition is
                // applied after startActivity so it covers this switch.
                finish();
                CustomIntent.customType(OctaCardSetup.this,"fadein-to-fadeout");
            }
        });



        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text change, including the clearing after a clash, removes the check icon
                // that a clear scan set.
                usernamelayout.setStartIconDrawable(null);
                // The error is cleared only once text is present, so emptying the field keeps any
                // shown error.
                if (!s.toString().equals("")) usernamelayout.setErrorEnabled(false);
            }
        });


        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The mode is chosen by comparing the label with "Proceed", which is set only
                // after a scan finds no clash; until then every tap runs validation and the scan.
                if (check.getText().toString().equals("Proceed")) {

                    // Not cancelable, so the user must choose; both buttons run the same save and
                    // differ only in the alerts flag they write.
                    MaterialDialog mDialog = new MaterialDialog.Builder(OctaCardSetup.this)
                            .setTitle("Whatsapp Alerts")
                            .setAnimation(R.raw.whatsapp)
                            .setMessage("Do you want to turn on whatsapp alerts from Octahealth?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", R.drawable.add, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                    // The choice dialog closes first so that the progress dialog
                                    // shows on its own.
                                    dialogInterface.dismiss();

                                    // No completion listener is attached to this write, so its
                                    // result is not reported and the id save goes ahead
                                    // regardless.
                                    FirebaseDatabase.getInstance()
                                            .getReference()
                                            .child("Profiles")
                                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child("whatsappalerts")
                                            .setValue("on");


                                    // This non-cancelable progress dialog blocks input until the
                                    // id write completes; both outcomes below dismiss it.
                                    final AlertDialog dialog = new SpotsDialog.Builder()
                                            .setCancelable(false)
                                            .setContext(OctaCardSetup.this)
                                            .setTheme(R.style.ProgressDialog)
                                            .setMessage("Setting Up")
                                            .build();
                                    dialog.show();

                                    // Stores the lowercased username plus the fixed suffix, e.g.
                                    // "AbCdEf" is stored as "abcdef" followed by the suffix; the
                                    // scans compare against this same lowercased form.
                                    FirebaseDatabase
                                            .getInstance()
                                            .getReference()
                                            .child("Profiles")
                                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child("healthid")
                                            .setValue(username.getText().toString().toLowerCase()+"@octa.health")
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {

                                                    // On success the profile is read again, so the card
                                                    // shows the stored name and the id exactly as saved.
                                                    if (task.isSuccessful())
                                                    {
                                                        dialog.dismiss();

                                                        FirebaseDatabase
                                                                .getInstance()
                                                                .getReference()
                                                                .child("Profiles")
                                                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                        {
                                                                            // The rotate-out takes 800 ms, and the swap is
                                                                            // posted with the same delay, so the first layout is
                                                                            // hidden only after the rotate-out ends and the card
                                                                            // then rotates in.
                                                                            YoYo.with(Techniques.RotateOutUpLeft)
                                                                                    .duration(800)
                                                                                    .playOn(constraintLayout1);
                                                                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    constraintLayout1.setVisibility(View.GONE);
                                                                                    constraintLayout2.setVisibility(View.VISIBLE);
                                                                                    YoYo.with(Techniques.RotateInUpRight)
                                                                                            .duration(800)
                                                                                            .playOn(constraintLayout2);
                                                                                }
                                                                            }, 800);
                                                                            // Name and id are set at once, while the card is
                                                                            // still hidden, so it appears already filled.
                                                                            name.setText(snapshot.child("name").getValue(String.class));
                                                                            octaid.setText(snapshot.child("healthid").getValue(String.class));
                                                                        }

                                                                    }

                                                                    // A failed re-read leaves the form on screen even
                                                                    // though the id is already saved.
                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                    }
                                                                });

                                                    }
                                                    else
                                                    {
                                                        // After a failed write the label is still "Proceed",
                                                        // so another tap retries the save without a new
                                                        // scan.
                                                        dialog.dismiss();
                                                        Toast.makeText(OctaCardSetup.this, "Some Error Occurred. Please Try Again", Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            });
                                }
                            })
                            .setNegativeButton("No", R.drawable.cross, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                    dialogInterface.dismiss();

                                    // Same as the "Yes" path except that the flag written is
                                    // "off".
                                    FirebaseDatabase.getInstance()
                                            .getReference()
                                            .child("Profiles")
                                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child("whatsappalerts")
                                            .setValue("off");

                                    final AlertDialog dialog = new SpotsDialog.Builder()
                                            .setCancelable(false)
                                            .setContext(OctaCardSetup.this)
                                            .setTheme(R.style.ProgressDialog)
                                            .setMessage("Setting Up")
                                            .build();
                                    dialog.show();

                                    FirebaseDatabase
                                            .getInstance()
                                            .getReference()
                                            .child("Profiles")
                                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child("healthid")
                                            .setValue(username.getText().toString().toLowerCase()+"@octa.health")
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {

                                                    if (task.isSuccessful())
                                                    {
                                                        dialog.dismiss();

                                                        FirebaseDatabase
                                                                .getInstance()
                                                                .getReference()
                                                                .child("Profiles")
                                                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                        {
                                                                            YoYo.with(Techniques.RotateOutUpLeft)
                                                                                    .duration(800)
                                                                                    .playOn(constraintLayout1);
                                                                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    constraintLayout1.setVisibility(View.GONE);
                                                                                    constraintLayout2.setVisibility(View.VISIBLE);
                                                                                    YoYo.with(Techniques.RotateInUpRight)
                                                                                            .duration(800)
                                                                                            .playOn(constraintLayout2);
                                                                                }
                                                                            }, 800);
                                                                            name.setText(snapshot.child("name").getValue(String.class));
                                                                            // Filled while the card is still hidden, as in the
                                                                            // "Yes" path.
                                                                            octaid.setText(snapshot.child("healthid").getValue(String.class));
                                                                        }

                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                    }
                                                                });

                                                    }
                                                    else
                                                    {
                                                        dialog.dismiss();
                                                        Toast.makeText(OctaCardSetup.this, "Some Error Occurred. Please Try Again", Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            });

                                }
                            })
                            .build();

                    mDialog.show();

                }

                else {

                    // The keyboard is hidden before any validation message or dialog so that it
                    // does not cover them.
                    hideKeyboard(OctaCardSetup.this);

                    // Empty text and text shorter than 6 characters are rejected before any read,
                    // e.g. 5 characters gives the length error and 6 passes on to the scan.
                    if (username.getText().toString().equals(""))
                    usernamelayout.setError("Enter a username");

                    else if (username.getText().toString().length()<6)
                        usernamelayout.setError("Username must be minimum of 6 length");

                    else {

                        // Reset so that a clash found on an earlier tap does not carry into this
                        // check.
                        i=0;

                        // Stays open across both scans; every outcome of either scan dismisses it.
                        final AlertDialog dialog = new SpotsDialog.Builder()
                                .setCancelable(false)
                                .setContext(OctaCardSetup.this)
                                .setTheme(R.style.ProgressDialog)
                                .setMessage("Checking Availability")
                                .build();
                        dialog.show();

                        // Reads every profile in one snapshot, so the data fetched grows with the
                        // number of users.
                        FirebaseDatabase.getInstance()
                                .getReference()
                                .child("Profiles")
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                                        for (final DataSnapshot snapshot1: snapshot.getChildren())
                                        {
                                            // The user's own profile is skipped, so their own
                                            // phone or id never counts as a clash.
                                            if (snapshot1.getKey().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) continue;
                                            // Profiles with a phone are judged only by the id
                                            // derived from that phone, never by their stored id;
                                            // only profiles without a phone are judged by their
                                            // stored id.
                                            if (snapshot1.child("phone").exists())
                                            {
                                                // Adding the same suffix to both sides makes this
                                                // the same as comparing the phone minus its first
                                                // three characters with the lowercased username.
                                                if ((snapshot1.child("phone").getValue(String.class).substring(3) + "@octa.health").equals(username.getText().toString().toLowerCase() + "@octa.health")) {
                                                    i++;
                                                    break;
                                                }
                                            }
                                           else
                                            {
                                                if (snapshot1.child("healthid").exists() && snapshot1.child("healthid").getValue(String.class).equals(username.getText().toString().toLowerCase() + "@octa.health")) {
                                                    i++;
                                                    break;
                                                }
                                            }
                                        }



                                        // A clash clears the field and shows the taken alert; the
                                        // label is unchanged, so the next tap starts a fresh
                                        // check.
                                        if (i>0)
                                        {
                                            username.setText("");
                                            dialog.dismiss();
                                            new CFAlertDialog.Builder(OctaCardSetup.this)
                                                    .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                                                    .setTitle("Username Already Taken")
                                                    .setMessage("Please Choose A Different Username")
                                                    .addButton("OKAY", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END, (alertDialog, which) -> {
                                                        alertDialog.dismiss();
                                                    }).show();
                                        }

                                        else
                                        {

                                            // The second scan runs only when no profile clashed,
                                            // and checks ids already given to child records.
                                            FirebaseDatabase.getInstance()
                                                    .getReference()
                                                    .child("ChildMedicalRecords")
                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                                                            for (DataSnapshot snapshot1: snapshot.getChildren())
                                                            {
                                                                // Here only stored ids are compared; child records
                                                                // are never judged by phone.
                                                                if (snapshot1.child("healthid").exists() && snapshot1.child("healthid").getValue(String.class).equals(username.getText().toString().toLowerCase()+"@octa.health"))
                                                                {
                                                                    i++;
                                                                    break;
                                                                }

                                                            }

                                                            // The counter is still 0 when this scan starts, so
                                                            // any value above 0 comes from this scan.
                                                            if (i>0)
                                                            {
                                                                username.setText("");
                                                                dialog.dismiss();
                                                                new CFAlertDialog.Builder(OctaCardSetup.this)
                                                                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                                                                        .setTitle("Username Already Taken")
                                                                        .setMessage("Please Choose A Different Username")
                                                                        .addButton("OKAY", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END, (alertDialog, which) -> {
                                                                            alertDialog.dismiss();
                                                                        }).show();
                                                            }
                                                            else
                                                            {
                                                                // Clear result: the check icon is shown and the
                                                                // label switches to "Proceed", which turns the next
                                                                // tap into the confirm-and-save path.
                                                                username.clearFocus();
                                                                usernamelayout.setStartIconDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.checkwhite));
                                                                dialog.dismiss();
                                                                check.setText("Proceed");
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {
                                                            // A failed read only closes the progress dialog; the
                                                            // label is unchanged, so tapping again repeats the
                                                            // whole check.
                                                            dialog.dismiss();
                                                        }
                                                    });

                                        }



                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        // As with the inner scan, a failure just closes the dialog
                                        // so that the user can retry.
                                        dialog.dismiss();
                                    }
                                });

                    }
                }

            }
        });

    }

    /**
     * Static and takes any activity, so it relies only on that activity's focus and input service.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 passes no extra conditions to the hide request.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


}
