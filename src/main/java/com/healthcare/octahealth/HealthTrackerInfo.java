/*
 * Shows and records one health metric for the signed-in user or for a family member: blood
 * pressure, diabetes, heart rate, weight, temperature or height, chosen by the "title" extra.
 * onCreate sets the metric's labels and picker range, and attaches a live listener to the metric's
 * node under Profiles so the latest stored reading appears on screen. It also builds a
 * Firebase-backed list of past readings from that node's "saved" children, ordered by "ranking".
 * The save button writes the picker value to the metric node and, once that write succeeds, copies
 * the same map into "saved" under a random key. Weight and height also let the user set a target
 * on the same node, and saving a reading flips "targetcompleted" to "yes" once the target is
 * reached. The history adapter starts listening in onResume, and onDestroy stops it and removes
 * the metric listener.
 */
package com.healthcare.octahealth;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import maes.tech.intentanim.CustomIntent;

/**
 * One activity serves all six metrics. Nearly every view is shared, and each metric differs only
 * in the branch of onCreate that configures it and in the branch of the save handler that writes
 * it.
 */
public class HealthTrackerInfo extends AppCompatActivity {

    ConstraintLayout valuedetails,valuetypedetails;
    CardView savecard;
    ImageView back,info;
    TextInputEditText value;
    TextView high,low,normal,title,title2,question,date;
    NumberPicker numberPicker;
    TextInputLayout valuelayout;
    TextView save;
    /**
     * Category sent with blood pressure, diabetes and heart rate saves. It starts as "normal", so
     * saving without touching a toggle stores "normal". The low, high and normal click handlers
     * and the metric listener overwrite it. Weight, temperature and height saves leave it out.
     */
    String valuetype = "normal";
    int count = 0;
    /**
     * Database path segment under Profiles, not just an account id. For a family member it holds
     * several slash-separated keys, so it must only be passed to child() and never compared as a
     * plain id.
     */
    String uid;
    RecyclerView recyclerView;
    TextView historytext;
    TextView createtarget;
    /**
     * Adapter for the history list. It is created once in onCreate, started in onResume and
     * stopped in onDestroy, so it must exist before either lifecycle method runs.
     */
    FirebaseRecyclerAdapter<history,HistoryViewHolder> firebaseRecyclerAdapter;
    /**
     * History query for the chosen metric, assigned by whichever title branch matches. It feeds
     * the FirebaseRecyclerOptions built after the branches.
     */
    Query query;
    /**
     * Live listener on the metric node, kept in a field so onDestroy can detach it. Each title
     * branch assigns exactly one listener, so there is a single registration to remove.
     */
    ValueEventListener metricListener;
    /**
     * Builds the whole screen in one pass. It binds views, resolves the profile path, configures
     * the chosen metric with its listener and history query, wires the history list, then attaches
     * the date picker, the category toggles, the error-clearing watchers and the save handler. The
     * order matters: query and uid must be set before the adapter and the save handler use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_health_tracker_info);
        // Every view on the metric screen is looked up here. All later listeners, including the
        // database callbacks, read and write these fields, so they must be bound before any
        // listener is attached.
        back=findViewById(R.id.back);
        value=findViewById(R.id.value);
        high=findViewById(R.id.high);
        low=findViewById(R.id.low);
        normal=findViewById(R.id.normal);
        title=findViewById(R.id.title);
        title2=findViewById(R.id.title2);
        question = findViewById(R.id.question);
        date=findViewById(R.id.date);
        save=findViewById(R.id.save);
        numberPicker = findViewById(R.id.numberPicker);
        valuelayout = findViewById(R.id.textField2);
        savecard=findViewById(R.id.cardView4);
        valuedetails=findViewById(R.id.constraintLayout10);
        valuetypedetails=findViewById(R.id.constraintLayout11);
        recyclerView=findViewById(R.id.historyrecyview);
        historytext=findViewById(R.id.historytext);
        createtarget=findViewById(R.id.createtarget);
        info=findViewById(R.id.info);

        // The toolbar back arrow goes through onBackPressed, so it gets the same slide transition
        // as the system back button.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });
        // With wrapping on, scrolling past the maximum returns to the minimum, and the other way
        // round, once the range is set below.
        numberPicker.setWrapSelectorWheel(true);

        numberPicker.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.pickerback));
        // A "uid" extra marks a family member. Without it, the screen works on the signed-in
        // user's own profile.
        if(getIntent().getStringExtra("uid")!=null){
            // Family members are stored inside the account holder's profile, so the path becomes
            // <user id>/Family Members/<member id>. Firebase child() treats the slashes as nested
            // keys, so every later child(uid) call reaches the member's node unchanged.
            uid = FirebaseAuth.getInstance().getCurrentUser().getUid()+"/Family Members/"+getIntent().getStringExtra("uid");
        }else {
            // A signed-in user is required: getCurrentUser() returning null here would throw
            // before the screen is built.
            uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }
        // The title extra must be present, because equals is called on it directly. Its value is
        // also the database key of the metric node, and onDestroy reuses it to find the listener's
        // node again.
        if (getIntent().getStringExtra("title").equals("bloodpressure")){
            title.setText("Blood Pressure");
            title2.setText("Enter Blood Pressure(mmHg)");
            question.setText("Your Blood Pressure");
            // Blood pressure picker runs from 50 to 200 and starts at 125 until a stored reading
            // replaces it.
            numberPicker.setMinValue(50);
            numberPicker.setMaxValue(200);
            numberPicker.setValue(125);
               // Live listener on the blood pressure node. It fires once with the current data and
               // again after every write, including this screen's own saves, so the displayed
               // reading follows each save without a reload.
               metricListener = FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("bloodpressure").addValueEventListener(new ValueEventListener() {
                   @Override
                   public void onDataChange(DataSnapshot snapshot) {
                       // If the node does not exist yet, nothing is shown and the value section
                       // keeps its layout visibility until the user picks a category.
                       if(snapshot.exists()){
                       historytext.setVisibility(View.VISIBLE);
                       // The stored value is shown both as text and as the picker position, so a
                       // new save starts from the last reading.
                       value.setText(snapshot.child("value").getValue(String.class));
                       // Stored values are written by the save handler as String.valueOf of an
                       // int, so they parse back with Integer.valueOf.
                       numberPicker.setValue(Integer.valueOf(snapshot.child("value").getValue(String.class)));
                       date.setText(snapshot.child("date").getValue(String.class));
                       valuedetails.setVisibility(View.VISIBLE);
                       savecard.setVisibility(View.VISIBLE);
                       // Restores the saved category. The chosen toggle gets the primary colour
                       // fill with white text, the other two get the stroke outline with black
                       // text, and valuetype is set to match, so a save without tapping a toggle
                       // keeps the stored category. A category outside these three leaves the
                       // toggles and valuetype as they were.
                       if(snapshot.child("valuetype").getValue(String.class).equals("low")){
                           valuetype = "low";
                           low.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                           high.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                           normal.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                           low.setTextColor(Color.WHITE);
                           high.setTextColor(Color.BLACK);
                           normal.setTextColor(Color.BLACK);
                       }else if(snapshot.child("valuetype").getValue(String.class).equals("high")){
                           valuetype="high";
                           high.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                           low.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                           normal.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                           low.setTextColor(Color.BLACK);
                           high.setTextColor(Color.WHITE);
                           normal.setTextColor(Color.BLACK);
                       }else if(snapshot.child("valuetype").getValue(String.class).equals("normal")){
                           valuetype="normal";
                           normal.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                           high.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                           low.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                           low.setTextColor(Color.BLACK);
                           high.setTextColor(Color.BLACK);
                           normal.setTextColor(Color.WHITE);
                       }
                     }
                   }

                   // Read errors are ignored: the screen keeps whatever it last showed.
                   @Override
                   public void onCancelled(@NonNull DatabaseError error) {

                   }
               });
            // History lives under the node's "saved" child. ranking is the save time negated, so
            // the ascending order Firebase applies lists the newest first. For example, saves at
            // 1000 and 2000 ms get rankings -1000 and -2000, and -2000 sorts first.
            query = FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("bloodpressure").child("saved").orderByChild("ranking");
        }else if(getIntent().getStringExtra("title").equals("diabetes")){
            // Diabetes reuses the category flow of blood pressure, with a picker from 50 to 400
            // starting at 110.
            title.setText("Diabetes");
            title2.setText("Enter Diabetes Value(mm/dL)");
            question.setText("Your Glucose Level");
            numberPicker.setMinValue(50);
            numberPicker.setMaxValue(400);
            numberPicker.setValue(110);
            // Same handling as blood pressure: show the latest value, date and category, then
            // reveal the value and save sections.
            metricListener = FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("diabetes").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if(snapshot.exists()){
                        valuedetails.setVisibility(View.VISIBLE);
                        historytext.setVisibility(View.VISIBLE);
                        value.setText(snapshot.child("value").getValue(String.class));
                        numberPicker.setValue(Integer.valueOf(snapshot.child("value").getValue(String.class)));
                        date.setText(snapshot.child("date").getValue(String.class));
                        savecard.setVisibility(View.VISIBLE);
                        // Same three-way toggle restore as blood pressure, with valuetype kept in
                        // step with the highlighted button.
                        if(snapshot.child("valuetype").getValue(String.class).equals("low")){
                            low.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                            valuetype = "low";
                            high.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                            normal.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                            low.setTextColor(Color.WHITE);
                            high.setTextColor(Color.BLACK);
                            normal.setTextColor(Color.BLACK);
                        }else if(snapshot.child("valuetype").getValue(String.class).equals("high")){
                            high.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                            valuetype = "high";
                            low.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                            normal.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                            low.setTextColor(Color.BLACK);
                            high.setTextColor(Color.WHITE);
                            normal.setTextColor(Color.BLACK);

                        }else if(snapshot.child("valuetype").getValue(String.class).equals("normal")){
                            valuetype = "normal";
                            normal.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                            high.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                            low.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                            low.setTextColor(Color.BLACK);
                            high.setTextColor(Color.BLACK);
                            normal.setTextColor(Color.WHITE);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            // Diabetes history, newest first through the negated ranking.
            query = FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("diabetes").child("saved").orderByChild("ranking");
        }else if(getIntent().getStringExtra("title").equals("heartrate")){
            // Heart rate also uses categories, with a picker from 40 to 200 starting at 70.
            title.setText("Heart Rate");
            title2.setText("Enter Heart Rate(BPM)");
            question.setText("Your Heart Rate Level");
            numberPicker.setMinValue(40);
            numberPicker.setMaxValue(200);
            numberPicker.setValue(70);
            // Live listener for the heart rate node, filling value, picker, date and category from
            // the stored reading.
            metricListener = FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("heartrate").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if(snapshot.exists()){
                        valuedetails.setVisibility(View.VISIBLE);
                        value.setText(snapshot.child("value").getValue(String.class));
                        numberPicker.setValue(Integer.valueOf(snapshot.child("value").getValue(String.class)));
                        historytext.setVisibility(View.VISIBLE);
                        date.setText(snapshot.child("date").getValue(String.class));
                        savecard.setVisibility(View.VISIBLE);
                        // The stored category selects which toggle is highlighted and which value
                        // is sent on the next save.
                        if(snapshot.child("valuetype").getValue(String.class).equals("low")){
                            low.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                            valuetype="low";
                            high.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                            normal.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                            low.setTextColor(Color.WHITE);
                            high.setTextColor(Color.BLACK);
                            normal.setTextColor(Color.BLACK);

                        }else if(snapshot.child("valuetype").getValue(String.class).equals("high")){
                            high.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                            low.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                            normal.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                            valuetype="high";
                            low.setTextColor(Color.BLACK);
                            high.setTextColor(Color.WHITE);
                            normal.setTextColor(Color.BLACK);
                        }else if(snapshot.child("valuetype").getValue(String.class).equals("normal")){
                            normal.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                            high.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                            low.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                            valuetype="normal";
                            low.setTextColor(Color.BLACK);
                            high.setTextColor(Color.BLACK);
                            normal.setTextColor(Color.WHITE);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            // Heart rate history query, ordered by ranking like the other metrics.
            query = FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("heartrate").child("saved").orderByChild("ranking");
        }else if(getIntent().getStringExtra("title").equals("weight")){
            // Weight has no category. The toggle section is hidden and the value and save sections
            // are shown at once, because the toggles that normally reveal them are gone. The
            // target link and the info icon are shown only for weight and height.
            title.setText("Weight");
            title2.setText("Enter Weight(kg)");
            valuetypedetails.setVisibility(View.GONE);
            valuedetails.setVisibility(View.VISIBLE);
            savecard.setVisibility(View.VISIBLE);
            createtarget.setVisibility(View.VISIBLE);
            info.setVisibility(View.VISIBLE);
            // Weight picker runs from 10 to 300 and starts at 60.
            numberPicker.setMinValue(10);
            numberPicker.setMaxValue(300);
            numberPicker.setValue(60);
            // Tapping the info icon shows a tooltip below it explaining targets. Tapping outside
            // closes it.
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SimpleTooltip.Builder(HealthTrackerInfo.this)
                            .anchorView(info)
                            .text("Set a target weight you want to achieve by a particular date and if you complete your target, you will be awarded 50 octa coins")
                            .gravity(Gravity.BOTTOM)
                            .animated(true)
                            .dismissOnOutsideTouch(true)
                            .arrowColor(ContextCompat.getColor(getApplicationContext(),R.color.grey))
                            .backgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.grey))
                            .transparentOverlay(false)
                            .build()
                            .show();
                }
            });

            // Live listener on the weight node. It checks for child "value" rather than for the
            // node itself, because the target dialog can create the node holding only target
            // fields, before any reading exists.
            metricListener = FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("weight").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // A stored reading exists. Show it, and build the target dialog so that it can
                    // compare against this reading.
                    if(snapshot.child("value").exists()){
                        valuedetails.setVisibility(View.VISIBLE);
                        historytext.setVisibility(View.VISIBLE);
                        value.setText(snapshot.child("value").getValue(String.class));
                        numberPicker.setValue(Integer.valueOf(snapshot.child("value").getValue(String.class)));
                        date.setText(snapshot.child("date").getValue(String.class));
                        // The click listener is replaced on every data change. The dialog
                        // therefore always closes over the newest snapshot, so prefilled values
                        // and the increase or decrease decision use current data.
                        createtarget.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog ignores taps outside it, so closing it needs the
                                // cross or a successful save. The transparent window background
                                // lets the layout draw its own shape, and the width fills the
                                // screen.
                                Dialog dialogView = new Dialog(HealthTrackerInfo.this, R.style.Dialog);
                                dialogView.setContentView(R.layout.targetlayout);
                                dialogView.setCanceledOnTouchOutside(false);
                                dialogView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialogView.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                dialogView.getWindow().setWindowAnimations(R.style.AppTheme_UpDown);

                                // The cross closes the dialog without saving.
                                dialogView.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });
                                // These locals shadow the activity fields of the same names (date,
                                // value, valuelayout). Inside this dialog they refer to the
                                // dialog's own views, not to the main screen's.
                                final TextView targettitle = dialogView.findViewById(R.id.title2);
                                TextView savetarget = dialogView.findViewById(R.id.save);
                                final TextView date = dialogView.findViewById(R.id.date);
                                final TextInputEditText value = dialogView.findViewById(R.id.value);
                                final TextInputLayout valuelayout = dialogView.findViewById(R.id.textField2);
                                targettitle.setText("Target Weight");
                                // Prefill only while a target is still open. Once targetcompleted
                                // is "yes", the dialog opens empty so a new target can be entered.
                                if(snapshot.child("targetcompleted").exists()&&snapshot.child("targetcompleted").getValue(String.class).equals("no")){
                                    value.setText(snapshot.child("target").getValue(String.class));
                                    date.setText(snapshot.child("targetdate").getValue(String.class));
                                }
                                // Holds the chosen target date between picker openings, so
                                // reopening the picker starts from the last choice. It starts at
                                // the current date.
                                final Calendar instance = Calendar.getInstance();
                                // Formats the picked date as a two-digit day, the full English
                                // month name, a comma and a four-digit year, with no space after
                                // the comma. The US locale keeps month names in English.
                                final DatePickerDialog.OnDateSetListener d =new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        instance.set(Calendar.YEAR, year);
                                        instance.set(Calendar.MONTH, monthOfYear);
                                        instance.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM,yyyy", Locale.US);
                                        date.setText(sdf.format(instance.getTime()));

                                    }
                                };
                                // With no key listener the field cannot be typed into, so a date
                                // can only come from the picker.
                                date.setKeyListener(null);
                                date.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DatePickerDialog dialog = new DatePickerDialog(HealthTrackerInfo.this, d,
                                                instance.get(Calendar.YEAR),instance.get(Calendar.MONTH),
                                                instance.get(Calendar.DAY_OF_MONTH));
                                        // Target dates cannot lie in the past: the earliest
                                        // selectable day is the current moment.
                                        dialog.getDatePicker().setMinDate(System.currentTimeMillis());
                                        dialog.show();
                                    }
                                });
                                // Clears the "Enter Some Value" error as soon as the target field
                                // has text again.
                                value.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        if(s.length()!=0){
                                            valuelayout.setErrorEnabled(false);
                                        }
                                    }
                                });
                                date.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        if(s.length()!=0){

                                        }
                                    }
                                });

                                // Validates before writing: the value is checked first, then the
                                // date. Either being empty stops the save with a message and the
                                // dialog stays open.
                                savetarget.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(value.getText().toString().equals("")){
                                            valuelayout.setError("Enter Some Value");
                                        }else if(date.getText().toString().equals("")){
                                            Toast.makeText(HealthTrackerInfo.this, "Select A Date", Toast.LENGTH_SHORT).show();
                                        }
                                        else{
                                            Map<String,Object> map = new HashMap<>();
                                            // The direction is fixed by comparing the current
                                            // reading with the target. With a reading of 70 and a
                                            // target of 65, 70 > 65 gives "decrease". A target of
                                            // 70 or more gives "increase", so equal values count
                                            // as an increase.
                                            if(Integer.valueOf(snapshot.child("value").getValue(String.class))>Integer.valueOf(value.getText().toString())){
                                                map.put("type","decrease");
                                            }else{
                                                map.put("type","increase");
                                            }
                                            // Only the target fields are sent. updateChildren
                                            // merges them into the weight node, so the stored
                                            // reading, its date, unit and history stay untouched.
                                            map.put("target",value.getText().toString());
                                            map.put("targetcompleted","no");
                                            map.put("targetdate",date.getText().toString());
                                            // On success the dialog closes. On failure it stays
                                            // open with no message. The live listener then picks
                                            // up the new target and updates the link text.
                                            FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("weight").updateChildren(map).addOnCompleteListener(new OnCompleteListener() {
                                                @Override
                                                public void onComplete(@NonNull Task task) {
                                                    if(task.isSuccessful()){
                                                        Toast.makeText(HealthTrackerInfo.this, "Target Saved", Toast.LENGTH_SHORT).show();
                                                        dialogView.dismiss();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                // The dialog is built fresh on every tap, so nothing carries over
                                // from a previous opening except what the snapshot prefills.
                                dialogView.show();
                           }
                        });
                       // Labels the link with the open target, for example "65 kg by" followed by
                       // the target date. The unit comes from the last stored reading, which is
                       // why this label exists only in the branch where a reading does.
                       if(snapshot.child("targetcompleted").exists()&&snapshot.child("targetcompleted").getValue(String.class).equals("no")){
                           createtarget.setText(snapshot.child("target").getValue(String.class)+" "+snapshot.child("unit").getValue(String.class)+" by "+snapshot.child("targetdate").getValue(String.class));
                       }
                    }else{
                        // No reading yet. The dialog is the same but has nothing to prefill, and
                        // the link keeps its layout text.
                        createtarget.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog dialogView = new Dialog(HealthTrackerInfo.this, R.style.Dialog);
                                dialogView.setContentView(R.layout.targetlayout);
                                dialogView.setCanceledOnTouchOutside(false);
                                dialogView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialogView.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                dialogView.getWindow().setWindowAnimations(R.style.AppTheme_UpDown);

                                dialogView.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });
                                // As in the other branch, these locals shadow the activity fields
                                // for the duration of the dialog.
                                final TextView targettitle = dialogView.findViewById(R.id.title2);
                                TextView savetarget = dialogView.findViewById(R.id.save);
                                final TextView date = dialogView.findViewById(R.id.date);
                                final TextInputEditText value = dialogView.findViewById(R.id.value);
                                final TextInputLayout valuelayout = dialogView.findViewById(R.id.textField2);
                                targettitle.setText("Target Weight");
                                // Calendar for the target date, starting at the current date.
                                final Calendar instance = Calendar.getInstance();
                                final DatePickerDialog.OnDateSetListener d =new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        instance.set(Calendar.YEAR, year);
                                        instance.set(Calendar.MONTH, monthOfYear);
                                        instance.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM,yyyy", Locale.US);
                                        date.setText(sdf.format(instance.getTime()));

                                    }
                                };
                                // The date field accepts no typing, only picker results.
                                date.setKeyListener(null);
                                date.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DatePickerDialog dialog = new DatePickerDialog(HealthTrackerInfo.this, d,
                                                instance.get(Calendar.YEAR),instance.get(Calendar.MONTH),
                                                instance.get(Calendar.DAY_OF_MONTH));
                                        // As above, only today and later can be chosen as a target
                                        // date.
                                        dialog.getDatePicker().setMinDate(System.currentTimeMillis());
                                        dialog.show();
                                    }
                                });
                                // Removes the empty-value error once the user types again.
                                value.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        if(s.length()!=0){
                                            valuelayout.setErrorEnabled(false);
                                        }
                                    }
                                });
                                date.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        if(s.length()!=0){

                                        }
                                    }
                                });

                                // Same validation and merge as the reading branch. Only the type
                                // decision differs, as the comment inside explains.
                                savetarget.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(value.getText().toString().equals("")){
                                            valuelayout.setError("Enter Some Value");
                                        }else if(date.getText().toString().equals("")){
                                            Toast.makeText(HealthTrackerInfo.this, "Select A Date", Toast.LENGTH_SHORT).show();
                                        }
                                        else{
                                            Map<String,Object> map = new HashMap<>();
                                            // This dialog is built in the branch where the weight
                                            // node holds no reading: with no reading to compare
                                            // with, the target is stored as "increase".
                                            if(snapshot.child("value").exists()&&Integer.valueOf(snapshot.child("value").getValue(String.class))>Integer.valueOf(value.getText().toString())){
                                                map.put("type","decrease");
                                            }else{
                                                map.put("type","increase");
                                            }
                                            // Target fields merged into the weight node, which may
                                            // create the node if it does not exist yet.
                                            map.put("target",value.getText().toString());
                                            map.put("targetcompleted","no");
                                            map.put("targetdate",date.getText().toString());
                                            // Success closes the dialog with a toast. The live
                                            // listener then sees the node but no "value" child, so
                                            // it stays in this branch.
                                            FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("weight").updateChildren(map).addOnCompleteListener(new OnCompleteListener() {
                                                @Override
                                                public void onComplete(@NonNull Task task) {
                                                    if(task.isSuccessful()){
                                                        Toast.makeText(HealthTrackerInfo.this, "Target Saved", Toast.LENGTH_SHORT).show();
                                                        dialogView.dismiss();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                dialogView.show();
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

            // Weight history from the saved children, newest first.
            query = FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("weight").child("saved").orderByChild("ranking");
        }else if(getIntent().getStringExtra("title").equals("temperature")){
            // Temperature has no category or target, so its section is shown at once with the
            // toggles hidden. The picker runs from 90 to 110 and starts at 98.
            title.setText("Temperature");
            title2.setText("Enter Temperature(Fahrenheit)");
            valuetypedetails.setVisibility(View.GONE);
            valuedetails.setVisibility(View.VISIBLE);
            savecard.setVisibility(View.VISIBLE);
            numberPicker.setMinValue(90);
            numberPicker.setMaxValue(110);
            numberPicker.setValue(98);
            // Unlike the other metrics, this listener fills only the text field and date. The
            // picker keeps its default until the user moves it.
            metricListener = FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("temperature").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // A missing node leaves the defaults in place.
                    if(snapshot.exists()){
                        valuedetails.setVisibility(View.VISIBLE);
                        value.setText(snapshot.child("value").getValue(String.class));
                        historytext.setVisibility(View.VISIBLE);
                        date.setText(snapshot.child("date").getValue(String.class));
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            // Temperature history query, ordered by ranking.
            query = FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("temperature").child("saved").orderByChild("ranking");
        }else if(getIntent().getStringExtra("title").equals("height")){
            // Height works like weight: no category, a target dialog, and an info tooltip. The
            // picker runs from 30 to 300 and starts at 100.
            title.setText("Height");
            title2.setText("Enter Height(cm)");
            valuetypedetails.setVisibility(View.GONE);
            valuedetails.setVisibility(View.VISIBLE);
            savecard.setVisibility(View.VISIBLE);
            createtarget.setVisibility(View.VISIBLE);
            info.setVisibility(View.VISIBLE);
            numberPicker.setMinValue(30);
            numberPicker.setMaxValue(300);
            numberPicker.setValue(100);
            // Tooltip explaining height targets, anchored below the info icon.
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SimpleTooltip.Builder(HealthTrackerInfo.this)
                            .anchorView(info)
                            .text("Set a target height you want to achieve by a particular date and if you complete your target, you will be awarded 50 octa coins")
                            .gravity(Gravity.BOTTOM)
                            .animated(true)
                            .dismissOnOutsideTouch(true)
                            .arrowColor(ContextCompat.getColor(getApplicationContext(),R.color.grey))
                            .backgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.grey))
                            .transparentOverlay(false)
                            .build()
                            .show();
                }
            });
            // Live listener on the height node. It tests for child "value" because a target alone
            // can create the node.
            metricListener = FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("height").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // A stored reading exists, so it is shown and the dialog can compare the
                    // target against it.
                    if(snapshot.child("value").exists()){
                       valuedetails.setVisibility(View.VISIBLE);
                       historytext.setVisibility(View.VISIBLE);
                       // The picker is moved to the stored reading so the next save starts from
                       // it.
                       numberPicker.setValue(Integer.valueOf(snapshot.child("value").getValue(String.class)));
                       value.setText(snapshot.child("value").getValue(String.class));
                       date.setText(snapshot.child("date").getValue(String.class));
                        // Rebuilt on every data change so the dialog uses the latest snapshot.
                        createtarget.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same dialog setup as for weight: fixed in place until the cross
                                // or a save, full width, transparent background.
                                Dialog dialogView = new Dialog(HealthTrackerInfo.this, R.style.Dialog);
                                dialogView.setContentView(R.layout.targetlayout);
                                dialogView.setCanceledOnTouchOutside(false);
                                dialogView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialogView.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                dialogView.getWindow().setWindowAnimations(R.style.AppTheme_UpDown);

                                dialogView.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });
                                // The dialog's own views, shadowing the activity fields inside
                                // this listener.
                                final TextView targettitle = dialogView.findViewById(R.id.title2);
                                TextView savetarget = dialogView.findViewById(R.id.save);
                                final TextView date = dialogView.findViewById(R.id.date);
                                final TextInputEditText value = dialogView.findViewById(R.id.value);
                                final TextInputLayout valuelayout = dialogView.findViewById(R.id.textField2);
                                targettitle.setText("Target Height");
                                // An open target is prefilled. A completed one leaves the fields
                                // empty for a new target.
                                if(snapshot.child("targetcompleted").exists()&&snapshot.child("targetcompleted").getValue(String.class).equals("no")){
                                    value.setText(snapshot.child("target").getValue(String.class));
                                    date.setText(snapshot.child("targetdate").getValue(String.class));
                                }
                                // Target date state, starting at the current date and kept across
                                // picker openings.
                                final Calendar instance = Calendar.getInstance();
                                final DatePickerDialog.OnDateSetListener d =new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        instance.set(Calendar.YEAR, year);
                                        instance.set(Calendar.MONTH, monthOfYear);
                                        instance.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM,yyyy", Locale.US);
                                        date.setText(sdf.format(instance.getTime()));

                                    }
                                };
                                // Typing into the date field is disabled, so only the picker fills
                                // it.
                                date.setKeyListener(null);
                                date.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DatePickerDialog dialog = new DatePickerDialog(HealthTrackerInfo.this, d,
                                                instance.get(Calendar.YEAR),instance.get(Calendar.MONTH),
                                                instance.get(Calendar.DAY_OF_MONTH));
                                        // The earliest selectable target date is the current
                                        // moment.
                                        dialog.getDatePicker().setMinDate(System.currentTimeMillis());
                                        dialog.show();
                                    }
                                });
                                // Hides the value error once the field has text.
                                value.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        if(s.length()!=0){
                                            valuelayout.setErrorEnabled(false);
                                        }
                                    }
                                });
                                date.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        if(s.length()!=0){

                                        }
                                    }
                                });

                                // Requires a value, then a date, before writing anything.
                                savetarget.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(value.getText().toString().equals("")){
                                            valuelayout.setError("Enter Some Value");
                                        }else if(date.getText().toString().equals("")){
                                            Toast.makeText(HealthTrackerInfo.this, "Select A Date", Toast.LENGTH_SHORT).show();
                                        }else{
                                            Map<String,Object> map=new HashMap<>();
                                            // Same rule as weight. With a height of 170 and a
                                            // target of 165 the type is "decrease". A target of
                                            // 170 or more is "increase".
                                            if(Integer.valueOf(snapshot.child("value").getValue(String.class))>Integer.valueOf(value.getText().toString())){
                                                map.put("type","decrease");
                                            }else{
                                                map.put("type","increase");
                                            }
                                            map.put("target",value.getText().toString());
                                            map.put("targetcompleted","no");
                                            map.put("targetdate",date.getText().toString());
                                            // Merges only the target fields into the height node.
                                            // The reading and history keep their values.
                                            FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("height").updateChildren(map).addOnCompleteListener(new OnCompleteListener() {
                                                @Override
                                                public void onComplete(@NonNull Task task) {
                                                    if(task.isSuccessful()){
                                                        Toast.makeText(HealthTrackerInfo.this, "Target Saved", Toast.LENGTH_SHORT).show();
                                                        dialogView.dismiss();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                dialogView.show();
                            }
                        });
                       // Shows the open target as the value, the unit of the last reading, "by",
                       // and the target date.
                       if(snapshot.child("targetcompleted").exists()&&snapshot.child("targetcompleted").getValue(String.class).equals("no")){
                        createtarget.setText(snapshot.child("target").getValue(String.class)+" "+snapshot.child("unit").getValue(String.class)+" by "+snapshot.child("targetdate").getValue(String.class));
                         }
                    }else {
                            // No stored height reading: the dialog opens empty.
                            createtarget.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Dialog dialogView = new Dialog(HealthTrackerInfo.this, R.style.Dialog);
                                    dialogView.setContentView(R.layout.targetlayout);
                                    dialogView.setCanceledOnTouchOutside(false);
                                    dialogView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialogView.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                    dialogView.getWindow().setWindowAnimations(R.style.AppTheme_UpDown);

                                    dialogView.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                        }
                                    });
                                    // Dialog-scoped views shadowing the activity fields of the
                                    // same names.
                                    final TextView targettitle = dialogView.findViewById(R.id.title2);
                                    TextView savetarget = dialogView.findViewById(R.id.save);
                                    final TextView date = dialogView.findViewById(R.id.date);
                                    final TextInputEditText value = dialogView.findViewById(R.id.value);
                                    final TextInputLayout valuelayout = dialogView.findViewById(R.id.textField2);
                                    targettitle.setText("Target Height");
                                    // Holds the target date chosen in the picker.
                                    final Calendar instance = Calendar.getInstance();
                                    final DatePickerDialog.OnDateSetListener d =new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                            instance.set(Calendar.YEAR, year);
                                            instance.set(Calendar.MONTH, monthOfYear);
                                            instance.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM,yyyy", Locale.US);
                                            date.setText(sdf.format(instance.getTime()));

                                        }
                                    };
                                    // Read-only to the keyboard, so only the picker can set it.
                                    date.setKeyListener(null);
                                    date.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DatePickerDialog dialog = new DatePickerDialog(HealthTrackerInfo.this, d,
                                                    instance.get(Calendar.YEAR),instance.get(Calendar.MONTH),
                                                    instance.get(Calendar.DAY_OF_MONTH));
                                            // Past dates are excluded from the target picker.
                                            dialog.getDatePicker().setMinDate(System.currentTimeMillis());
                                            dialog.show();
                                        }
                                    });
                                    // Clears the value error once text is present.
                                    value.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            if(s.length()!=0){
                                                valuelayout.setErrorEnabled(false);
                                            }
                                        }
                                    });
                                    date.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            if(s.length()!=0){

                                            }
                                        }
                                    });

                                    // Validation first, then the type decision described inside,
                                    // then the merge.
                                    savetarget.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(value.getText().toString().equals("")){
                                                valuelayout.setError("Enter Some Value");
                                            }else if(date.getText().toString().equals("")){
                                                Toast.makeText(HealthTrackerInfo.this, "Select A Date", Toast.LENGTH_SHORT).show();
                                            }
                                            else{
                                                Map<String,Object> map = new HashMap<>();
                                                // This dialog is built in the branch where the
                                                // height node holds no reading: with no reading to
                                                // compare with, the target is stored as "increase".
                                                if(snapshot.child("value").exists()&&Integer.valueOf(snapshot.child("value").getValue(String.class))>Integer.valueOf(value.getText().toString())){
                                                    map.put("type","decrease");
                                                }else{
                                                    map.put("type","increase");
                                                }
                                                // Target fields for the height node. They may create
                                                // the node before any reading exists.
                                                map.put("target",value.getText().toString());
                                                map.put("targetcompleted","no");
                                                map.put("targetdate",date.getText().toString());
                                                // On success a toast is shown and the dialog closes.
                                                // Otherwise the dialog stays open.
                                                FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("height").updateChildren(map).addOnCompleteListener(new OnCompleteListener() {
                                                    @Override
                                                    public void onComplete(@NonNull Task task) {
                                                        if(task.isSuccessful()){
                                                            Toast.makeText(HealthTrackerInfo.this, "Target Saved", Toast.LENGTH_SHORT).show();
                                                            dialogView.dismiss();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    dialogView.show();
                                }
                            });
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            // Height history query, ordered by ranking.
            query = FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("height").child("saved").orderByChild("ranking");
        }


        // Each history entry is mapped by hand from its value, unit and timestamp children. The
        // timestamp is read as a Long because ServerValue.TIMESTAMP is stored as milliseconds by
        // the server.
        FirebaseRecyclerOptions<history> options = new FirebaseRecyclerOptions.Builder<history>().setQuery(query, new SnapshotParser<history>() {
            @NonNull
            @Override
            public history parseSnapshot(@NonNull DataSnapshot snapshot) {
                return new history(snapshot.child("value").getValue(String.class),snapshot.child("unit").getValue(String.class),
                        snapshot.child("timestamp").getValue(Long.class));
            }
        }).build();
        // Adapter that shows one row per saved reading. It follows the query live, so a new save
        // appears at the top while the adapter is listening.
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<history, HistoryViewHolder>(options) {

            @Override
            protected void onBindViewHolder(@NonNull HistoryViewHolder holder, int position, @NonNull history model) {
                // Value and unit are joined with no space, for example "72BPM".
                holder.value.setText(model.getValue()+model.getUnit());
                Date c = Calendar.getInstance().getTime();
                System.out.println("Current time => " + c);
                // Both this string and getDay use the "dd-MMM-yyyy" pattern in the default locale,
                // so a reading from the current calendar day produces an identical string.
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String formattedDate = df.format(c);
                // A reading from today shows only the time, for example "Updated Today, 09:15 AM".
                // Older ones show day, month, year and time.
                if(formattedDate.equals(getDay(model.getTimestamp()))){
                    holder.dateandtime.setText("Updated Today, "+getTime(model.getTimestamp()));
                }else {
                    holder.dateandtime.setText("Updated, "+getDate(model.getTimestamp()));
                }

            }

            @NonNull
            @Override
            public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView attaches row views itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.historyitem,parent,false);
                return new HistoryViewHolder(view);
            }
        };
        // A vertical list, in the order the query returns: newest first.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(firebaseRecyclerAdapter);

        // Holds the reading date picked on the main screen, starting at the current date.
        final Calendar myCalendar = Calendar.getInstance();
        // Formats the picked reading date as a two-digit day, the full English month name, a comma
        // and the year, and writes it into the main screen's date field.
        final DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM,yyyy", Locale.US);
                date.setText(sdf.format(myCalendar.getTime()));

            }

        };
        // No typing into the reading date, only the picker.
        date.setKeyListener(null);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(HealthTrackerInfo.this, d,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)
                );
                // A reading cannot be dated in the future: the latest selectable day is now. This
                // is the reverse of the target dialogs, which allow only today and later.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });
        // Selects "low": highlights this toggle, outlines the other two and sets valuetype. If the
        // value section is still gone, it and the save card are shown with a fade-in. This happens
        // only the first time, because afterwards they are visible.
        low.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                low.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                high.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                normal.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                low.setTextColor(Color.WHITE);
                high.setTextColor(Color.BLACK);
                normal.setTextColor(Color.BLACK);
                valuetype="low";
                if(valuedetails.getVisibility()==View.GONE){
                    valuedetails.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).playOn(valuedetails);
                    savecard.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).playOn(savecard);
                }
            }
        });
        // Selects "high" the same way, revealing the value and save sections on first use.
        high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                high.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                low.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                normal.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                low.setTextColor(Color.BLACK);
                high.setTextColor(Color.WHITE);
                normal.setTextColor(Color.BLACK);
                valuetype="high";
                if(valuedetails.getVisibility()==View.GONE){
                    valuedetails.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).playOn(valuedetails);
                    savecard.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).playOn(savecard);
                }
            }
        });
        // Selects "normal", with the same one-time reveal of the value and save sections.
        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normal.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                high.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                low.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.primarystroke));
                low.setTextColor(Color.BLACK);
                high.setTextColor(Color.BLACK);
                normal.setTextColor(Color.WHITE);
                valuetype="normal";
                if(valuedetails.getVisibility()==View.GONE){
                    valuedetails.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).playOn(valuedetails);
                    savecard.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).playOn(savecard);
                }
            }
        });

        // Clears the value layout's error once the main value field is not empty.
        value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!s.toString().equals("")){
                    valuelayout.setErrorEnabled(false);
                }
            }
        });
        // Picking a reading date also clears the value layout's error.
        date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!s.toString().equals("")){
                    valuelayout.setErrorEnabled(false);
                }
            }
        });
        // A reading date is required. After that the title extra decides which node and unit are
        // written. The value always comes from the picker, not from the text field.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(date.getText().toString().equals("")){
                    Toast.makeText(HealthTrackerInfo.this, "Select Date", Toast.LENGTH_SHORT).show();
                }else if(getIntent().getStringExtra("title").equals("bloodpressure")){
                    // Blood pressure readings carry their category, the picker value as a string,
                    // the date and the unit.
                    Map<String,Object> map = new HashMap<>();
                    map.put("valuetype",valuetype);
                    map.put("value",String.valueOf(numberPicker.getValue()));
                    map.put("date",date.getText().toString());
                    map.put("unit","mmHg");
                    // ServerValue.TIMESTAMP becomes the server's time in milliseconds on write and
                    // is used for display. ranking uses the device clock, negated, so newer
                    // readings sort first.
                    map.put("timestamp",ServerValue.TIMESTAMP);
                    map.put("ranking",new Date().getTime()*-1);
                    // Two writes in order. First the reading is merged into the metric node,
                    // making it the latest reading shown by the live listener. Only after that
                    // succeeds is the same map stored as a history entry. A failed first write
                    // therefore adds no history.
                    FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("bloodpressure").updateChildren(map).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if(task.isSuccessful()){
                                // A fresh random key per save keeps each history entry separate.
                                // On a new key, updateChildren and setValue both leave exactly the
                                // map's fields.
                                FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("bloodpressure").child("saved").child(UUID.randomUUID().toString()).updateChildren(map);
                                Toast.makeText(HealthTrackerInfo.this, "Your Details have been saved", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else if(getIntent().getStringExtra("title").equals("diabetes")){
                    // Diabetes reading, including its category, stored with unit "mg/dL".
                    Map<String,Object> map = new HashMap<>();
                    map.put("valuetype",valuetype);
                    map.put("value",String.valueOf(numberPicker.getValue()));
                    map.put("date",date.getText().toString());
                    map.put("unit","mg/dL");
                    map.put("timestamp",ServerValue.TIMESTAMP);
                    map.put("ranking",new Date().getTime()*-1);
                    // Merges the latest diabetes reading into the node, then adds the history copy
                    // on success.
                    FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("diabetes").updateChildren(map).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if(task.isSuccessful()){
                                FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("diabetes").child("saved").child(UUID.randomUUID().toString()).setValue(map);
                                Toast.makeText(HealthTrackerInfo.this, "Your details have been saved", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else if(getIntent().getStringExtra("title").equals("heartrate")){
                    // Heart rate reading with category and unit "BPM".
                    Map<String,Object> map = new HashMap<>();
                    map.put("valuetype",valuetype);
                    map.put("value",String.valueOf(numberPicker.getValue()));
                    map.put("date",date.getText().toString());
                    map.put("unit","BPM");
                    map.put("timestamp",ServerValue.TIMESTAMP);
                    map.put("ranking",new Date().getTime()*-1);
                    // Latest heart rate first, then the history entry once the merge succeeds.
                    FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("heartrate").updateChildren(map).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if(task.isSuccessful()){
                                FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("heartrate").child("saved").child(UUID.randomUUID().toString()).setValue(map);
                                Toast.makeText(HealthTrackerInfo.this, "Your details have been saved", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else if(getIntent().getStringExtra("title").equals("weight")){
                    // A weight reading has no category. The node is read once before writing so
                    // the target check can see the target fields as they were.
                    Map<String,Object> map = new HashMap<>();
                    map.put("value",String.valueOf(numberPicker.getValue()));
                    map.put("date",date.getText().toString());
                    map.put("unit","kg");
                    map.put("timestamp",ServerValue.TIMESTAMP);
                    map.put("ranking",new Date().getTime()*-1);
                    // The single-value read gives a snapshot taken before this save, holding any
                    // open target and its direction.
                    FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("weight").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Merging the reading leaves the target fields in place, since the map
                            // contains none of them.
                            FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("weight").updateChildren(map).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {
                                    if(task.isSuccessful()){
                                        // Hides the keyboard after a successful save.
                                        hideKeyboard(HealthTrackerInfo.this);
                                        // Target check, made only when a direction is stored. The
                                        // comparison uses the main screen's value text field,
                                        // which the live listener fills from the stored reading.
                                        // The picker value is not used here.
                                        if(snapshot.child("type").exists()){
                                            if(snapshot.child("type").getValue(String.class).equals("increase")&&snapshot.child("targetcompleted").getValue(String.class).equals("no")){
                                                // For "increase" the target counts as reached once
                                                // the entered weight is at or above it. For example,
                                                // target 75 and entry 76 give 75 <= 76, so
                                                // targetcompleted becomes "yes".
                                                if(Integer.valueOf(snapshot.child("target").getValue(String.class))<=Integer.valueOf(value.getText().toString())){
                                                    snapshot.child("targetcompleted").getRef().setValue("yes");
                                                }
                                            }else if(snapshot.child("type").getValue(String.class).equals("decrease")&&snapshot.child("targetcompleted").getValue(String.class).equals("no")){
                                                // For "decrease" it is reached at or below the
                                                // target. For example, target 65 and entry 64 give
                                                // 65 >= 64, so it is marked complete.
                                                if(Integer.valueOf(snapshot.child("target").getValue(String.class))>=Integer.valueOf(value.getText().toString())){
                                                    snapshot.child("targetcompleted").getRef().setValue("yes");
                                                }
                                            }
                                        }

                                        // The history entry is written whether or not a target was
                                        // reached, and independently of the targetcompleted write.
                                        FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("weight").child("saved").child(UUID.randomUUID().toString()).updateChildren(map);
                                        Toast.makeText(HealthTrackerInfo.this, "Your details have been saved", Toast.LENGTH_SHORT).show();

                                    }
                                }
                            });
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }else if(getIntent().getStringExtra("title").equals("temperature")){
                    // Temperature reading with unit "Fahrenheit" and no category.
                    Map<String,Object> map = new HashMap<>();
                    map.put("value",String.valueOf(numberPicker.getValue()));
                    map.put("date",date.getText().toString());
                    map.put("unit","Fahrenheit");
                    map.put("timestamp",ServerValue.TIMESTAMP);
                    map.put("ranking",new Date().getTime()*-1);
                    // Merges the temperature reading, then adds its history entry on success.
                    FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("temperature").updateChildren(map).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if(task.isSuccessful()){
                                FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("temperature").child("saved").child(UUID.randomUUID().toString()).setValue(map);
                                Toast.makeText(HealthTrackerInfo.this, "Your details have been saved", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else if(getIntent().getStringExtra("title").equals("height")){
                    // Height reading in "cm". The node is read once first so the target can be
                    // checked against its stored state.
                    Map<String,Object> map = new HashMap<>();
                    map.put("value",String.valueOf(numberPicker.getValue()));
                    map.put("date",date.getText().toString());
                    map.put("unit","cm");
                    map.put("timestamp",ServerValue.TIMESTAMP);
                    map.put("ranking",new Date().getTime()*-1);
                    // Snapshot of the height node before this save, used for the target check
                    // below.
                    FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("height").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Height targets are checked in their stored direction, as weight
                            // targets are: "decrease" is reached at or below the target, any other
                            // type at or above it.
                            snapshot.getRef().updateChildren(map).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {
                                    if(task.isSuccessful()){
                                        hideKeyboard(HealthTrackerInfo.this);
                                        // Here the history entry is written before the target
                                        // check. Both writes are independent and do not wait for
                                        // each other.
                                        FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child("height").child("saved").child(UUID.randomUUID().toString()).updateChildren(map);
                                        // For example, with a "decrease" target of 165 and an
                                        // entry of 164, 165 >= 164 completes it. With no type or
                                        // "increase" and a target of 180, an entry of 180
                                        // completes it.
                                        if(snapshot.child("target").exists()
                                                &&snapshot.child("targetcompleted").getValue(String.class).equals("no")
                                                &&("decrease".equals(snapshot.child("type").getValue(String.class))
                                                        ?Integer.valueOf(snapshot.child("target").getValue(String.class))>=Integer.valueOf(value.getText().toString())
                                                        :Integer.valueOf(snapshot.child("target").getValue(String.class))<=Integer.valueOf(value.getText().toString()))){
                                            snapshot.child("targetcompleted").getRef().setValue("yes");
                                        }
                                        Toast.makeText(HealthTrackerInfo.this, "Your details have been saved", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
            }
        });
    }

    /**
     * After the normal back handling, applies a right-to-left slide to the transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CustomIntent.customType(HealthTrackerInfo.this,"right-to-left");
    }

    /**
     * The history list only updates while its adapter listens. Starting here means it resumes each
     * time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        firebaseRecyclerAdapter.startListening();
    }

    /**
     * Stops the history adapter and detaches the metric listener. The title extra names the same
     * node each branch listened to, so the lookup finds the registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        firebaseRecyclerAdapter.stopListening();
        FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid).child(getIntent().getStringExtra("title")).removeEventListener(metricListener);
    }

    /**
     * Holds the two text views of one history row: the value with its unit, and the update time.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView value,dateandtime;
        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            dateandtime=itemView.findViewById(R.id.dateandtime);
            value=itemView.findViewById(R.id.value);
        }
    }

    /**
     * Full date and time on a 12-hour clock with an AM/PM marker, in the default locale. It is
     * used for readings from earlier days.
     */
    private String getDate(long timeStamp){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm aa");
        return sdf.format(date);
    }
    /**
     * Day-only string, used solely to test whether a reading is from today. It must keep the same
     * pattern as the one in onBindViewHolder, or the test would never match.
     */
    private String getDay(long timeStamp){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        return sdf.format(date);
    }
    /**
     * Time of day only, on a 12-hour clock, for readings from today.
     */
    private String getTime(long timeStamp){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
        return sdf.format(date);
    }

    /**
     * Closes the soft keyboard for the activity's window, using the focused view's token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flags of 0 hide the keyboard without extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
