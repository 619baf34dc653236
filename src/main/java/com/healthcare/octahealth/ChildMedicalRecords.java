/*
 * Shows and manages the medical records of one family member, whose key arrives in the "uid"
 * intent extra, as a list that can be viewed, uploaded to, downloaded, shared and deleted.
 * onCreate reads S3 credentials from ExtraInfo, then the member's Firebase "Records", then, if the
 * member node has a health id, S3 objects under that id via RetrieveRecordsTask. All of these land
 * in one shared list that is sorted and handed to MedicalAdapter. Files that are picked or
 * photographed reach the shared files list through onActivityResult, and the upload dialog's save
 * button uploads the first one. Most writes end by clicking the Lottie view, which reloads the
 * list.
 */
package com.healthcare.octahealth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.bumptech.glide.Glide;
import com.github.ag.floatingactionmenu.OptionsFabLayout;
import com.google.android.gms.tasks.Continuation;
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
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import maes.tech.intentanim.CustomIntent;

/**
 * Screen state lives in package-private fields that the anonymous listeners, the adapter and the
 * AsyncTasks read and write directly. Many of these fields are set in one callback and read in a
 * later one.
 */
public class ChildMedicalRecords extends AppCompatActivity {
    OptionsFabLayout optionsFabLayout;
    /**
     * The upload dialog that is open now. onActivityResult writes previews and file counts into
     * it, so it must already exist when a picker or camera result comes back.
     */
    Dialog dialog1 = null;
    /**
     * Label for the next upload. A mini-fab choice sets it, and the upload completion callback
     * reads it, so the stored record gets whatever label was set last.
     */
    String filetype = "Medical Report";
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Firebase key of the family member whose records are shown. It is the child under
     * "ChildMedicalRecords" for every read and write here.
     */
    String key;
    LottieAnimationView lottieAnimationView;
    TextView sharetext;
    /**
     * Download-complete receiver. It is registered in onCreate and must be unregistered in
     * onDestroy, so it is kept in a field.
     */
    BroadcastReceiver onComplete;
    ImageView nodocs;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * FileProvider content URI of the file that dispatchTakePictureIntent gives the camera. The
     * request-12 result adds it to files.
     */
    Uri fileuri = null;
    /**
     * Content URI of the camera target used on the permission path (request 141, then 111). The
     * request-111 result adds it to files.
     */
    Uri photoURI;
    /**
     * Absolute path set by createImageFile2. The request-12 handler reads it to recompress the
     * photo and load the preview.
     */
    String imageabsolutepath;
    CircularProgressBar circularProgressBar;
    /**
     * When it is 1, the download receiver calls sharefile after a download finishes. Row share
     * sets it to 1 and row download sets it to 0.
     */
    int share = 0;
    /**
     * File name and extension of the record waiting to be shared. The row share button stores them
     * for the receiver, which passes them to sharefile.
     */
    String sharefilename;
    String filextension;
    /**
     * Progress dialog for a delete. The Firebase delete callback and DeleteTask both dismiss it,
     * so it is a field, not a local.
     */
    private AlertDialog deletingDialog;
    /**
     * Static S3 key pair read from the ExtraInfo node at startup. Both AsyncTasks skip the S3
     * calls while KEY is null. The static value outlives this activity instance, and reloads reuse
     * it without reading it again.
     */
    private static String KEY, SECRET;
    /**
     * Records on screen. Each load replaces it with a new list. RetrieveRecordsTask may then
     * append S3 entries to that list before the adapter is built from it.
     */
    ArrayList<medicalrecord> list;
    CardView sharemultiple;
    /**
     * Shared counter. The family-member load resets it to 1, and the checkbox-reveal loop uses it
     * as its index. The spinner callback and the search loop declare their own i, which shadows
     * this field.
     */
    int i = 1;
    /**
     * Parallel lists that fill the family spinner. Index 0 is a placeholder with uid "null", so a
     * spinner position maps straight to the uid at the same index.
     */
    ArrayList<String> names;
    ArrayList<String> uids;
    /**
     * Parallel lists of the checked records. ids.get(j) is a record id and types.get(j) is its
     * record type ("Records" or "AWSRecords"), which is the middle path segment when access is
     * granted.
     */
    ArrayList<String> types;
    ArrayList<String> ids;
    /**
     * URIs selected for the next upload. Save uploads only files.get(0), even when several were
     * picked.
     */
    ArrayList<Uri> files;
    UploadTask uploadTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_medical_records);
        // These two lists are created before any row binds, because the checkbox listeners append
        // to them as soon as rows exist.
        types = new ArrayList<>();
        ids = new ArrayList<>();
        circularProgressBar = findViewById(R.id.circularProgressBar);
        progressBar = findViewById(R.id.pbar);
        lottieAnimationView = findViewById(R.id.lottie);
        // Member key from the launching intent. It is read before any listener is registered,
        // because every query below uses it.
        key = getIntent().getStringExtra("uid");
        sharemultiple = findViewById(R.id.sharemultiple);
        optionsFabLayout = findViewById(R.id.fab1);
        sharetext = findViewById(R.id.textView60);
        swipeRefreshLayout = findViewById(R.id.refreshlayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Pull-to-refresh reuses the Lottie view's click handler, which reloads. The spinner stops
        // only where a load finishes: in the branch without a health id, or in
        // RetrieveRecordsTask.onPostExecute.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lottieAnimationView.performClick();
            }
        });
        // A tap on the main fab here only closes the options menu when it is open.
        optionsFabLayout.setMainFabOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (optionsFabLayout.isOptionsMenuOpened()) {
                    optionsFabLayout.closeOptionsMenu();
                }
            }
        });
        optionsFabLayout.setMiniFabsColors(R.color.colorPrimary, R.color.colorPrimary);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Both mini-fab cases build the same upload dialog. They differ only in the filetype label
        // and the title text.
        optionsFabLayout.setMiniFabSelectedListener(new OptionsFabLayout.OnMiniFabSelectedListener() {
            @Override
            public void onMiniFabSelected(MenuItem fabItem) {
                switch (fabItem.getItemId()) {
                    case R.id.fab_pres:
                        optionsFabLayout.closeOptionsMenu();
                        // The label is written to the field before the dialog opens. The upload
                        // completion callback reads the field later instead of a local copy.
                        filetype = "Doctor Prescription";
                        // A new dialog replaces dialog1, so onActivityResult writes previews into
                        // the dialog the user is looking at.
                        dialog1 = new Dialog(ChildMedicalRecords.this);
                        dialog1.setContentView(R.layout.uploaddialog);
                        dialog1.setCanceledOnTouchOutside(false);
                        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog1.getWindow().setWindowAnimations(R.style.AppTheme_UpDown);
                        TextView t = dialog1.findViewById(R.id.textView92);
                        t.setText("Upload Prescription");
                        CardView cd = dialog1.findViewById(R.id.cd);
                        // Tapping the card opens a small chooser: camera (cardView8) or
                        // gallery/files (cardView9).
                        cd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ChildMedicalRecords.this);
                                View sheetView = LayoutInflater.from(ChildMedicalRecords.this)
                                        .inflate(R.layout.imgchooser, null);
                                builder.setView(sheetView);
                                CardView uploadcam = sheetView.findViewById(R.id.cardView8);
                                CardView uploadgallery = sheetView.findViewById(R.id.cardView9);
                                AlertDialog chooserdialog = builder.create();
                                uploadgallery.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Only images and PDFs are offered. The two paths below
                                        // express this filter in different ways depending on the
                                        // API level.
                                        String[] mimeTypes = {"image/*", "application/pdf"};

                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                                        // From KitKat on, a wildcard type plus EXTRA_MIME_TYPES
                                        // limits the picker to both kinds. Older builds get one
                                        // joined type string.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            intent.setType("*/*");
                                            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                                        } else {
                                            String mimeTypesStr = "";
                                            for (String mimeType : mimeTypes) {
                                                mimeTypesStr += mimeType + "|";
                                            }
                                            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
                                        }
                                        // Request code 123 is handled in onActivityResult. That
                                        // branch fills files and shows an image preview, a PDF
                                        // marker or a file count.
                                        startActivityForResult(intent, 123);
                                        chooserdialog.dismiss();
                                    }
                                });
                                uploadcam.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        chooserdialog.dismiss();
                                        // Without camera permission it asks with code 141.
                                        // onRequestPermissionsResult forwards that to
                                        // onActivityResult, which starts the camera with request
                                        // 111. With permission it goes straight to
                                        // dispatchTakePictureIntent (request 12).
                                        if (ContextCompat.checkSelfPermission(ChildMedicalRecords.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                                            Toast.makeText(ChildMedicalRecords.this, "No permission", Toast.LENGTH_SHORT).show();
                                            ActivityCompat.requestPermissions(ChildMedicalRecords.this, new String[]{Manifest.permission.CAMERA}, 141);
                                        } else {
                                            dispatchTakePictureIntent();
                                        }
                                    }
                                });


                                chooserdialog.show();
                            }
                        });
                        TextView save = dialog1.findViewById(R.id.save);
                        ImageView cancel = dialog1.findViewById(R.id.cross);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog1.dismiss();
                            }
                        });

                        // Reads the member's profile once to get the name that goes into the
                        // stored file name. The save listener is attached only inside this
                        // callback, so a tap on save before the read returns does nothing.
                        FirebaseDatabase.getInstance().getReference().child("Profiles")
                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child("Family Members").child(key)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // The time stamp is captured when the profile read
                                        // returns, which is when the dialog opens, not when save
                                        // is tapped. It is day, full month name, year, hour,
                                        // minute and second, joined by underscores.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                                "dd_MMMM_yyyy_HH_mm_ss");
                                        String currentDateandTime = dateFormat.format(new Date());

                                        save.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // With no file chosen (files still null, or emptied
                                                // by an earlier successful upload), only a toast is
                                                // shown.
                                                if (files != null && files.size() > 0) {
                                                    // The one-element array lets the nested callbacks
                                                    // reach the progress dialog, since Java lambdas and
                                                    // inner classes can only capture effectively final
                                                    // locals.
                                                    final AlertDialog[] alertDialog = {new SpotsDialog.Builder().setCancelable(false).
                                                            setContext(ChildMedicalRecords.this).setTheme(R.style.ProgressDialog).setMessage("Uploading Files").build()};
                                                    alertDialog[0].show();
                                                    Log.i("uri", files.get(0).toString());
                                                    // A random UUID under "Medical Reports/Files" names
                                                    // the stored object, so two uploads of files with
                                                    // the same name do not overwrite each other.
                                                    final StorageReference ref = FirebaseStorage.getInstance().getReference().child("Medical Reports").child("Files/" + UUID.randomUUID().toString());
                                                    uploadTask = ref.putFile(files.get(0));
                                                    // A failed upload is rethrown so that the completion
                                                    // listener sees a failed task. A successful one
                                                    // chains into the download-URL request.
                                                    Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                                                        @Override
                                                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {

                                                            if (!task.isSuccessful()) {
                                                                throw task.getException();
                                                            }

                                                            // Continue with the task to get the download URL
                                                            return ref.getDownloadUrl();
                                                        }
                                                    }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Uri> task) {
                                                            if (task.isSuccessful()) {
                                                                final Uri downloadUri = task.getResult();
                                                                // Record fields: the label, the public download URL,
                                                                // a server-side time stamp that the list sorts and
                                                                // displays, a generated file name, and the extension
                                                                // including its dot.
                                                                Map<String, Object> map = new HashMap<>();
                                                                map.put("filetype", filetype);
                                                                map.put("url", downloadUri.toString());
                                                                map.put("timestamp", ServerValue.TIMESTAMP);
                                                                // File name = member name without whitespace + "_" +
                                                                // label without whitespace + "_" + time stamp +
                                                                // extension. For example, "First Last", "Doctor
                                                                // Prescription" and an original "scan.pdf" give
                                                                // "FirstLast_DoctorPrescription_<stamp>.pdf". The
                                                                // extension starts at the last dot of the original
                                                                // display name.
                                                                map.put("filename", dataSnapshot.child("name").getValue(String.class).replaceAll("\\s", "") + "_" + filetype.replaceAll("\\s", "") + "_" + currentDateandTime + getFileName(files.get(0)).substring(getFileName(files.get(0)).lastIndexOf(".")));
                                                                map.put("extension", getFileName(files.get(0)).substring(getFileName(files.get(0)).lastIndexOf(".")));
                                                                // Each upload creates a new random child under
                                                                // Records, so uploading again adds a record and
                                                                // never replaces one.
                                                                FirebaseDatabase.getInstance().getReference().child("ChildMedicalRecords").child(key).child("Records").child(UUID.randomUUID().toString())
                                                                        .setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        if (task.isSuccessful()) {
                                                                            // On success it reloads the list through the Lottie
                                                                            // handler. It also resets files, so the next dialog
                                                                            // starts with nothing chosen, and closes both
                                                                            // dialogs.
                                                                            lottieAnimationView.performClick();
                                                                            files = new ArrayList<>();
                                                                            Toast.makeText(ChildMedicalRecords.this, "File Uploaded", Toast.LENGTH_SHORT).show();
                                                                            dialog1.dismiss();
                                                                            alertDialog[0].dismiss();
                                                                        } else {
                                                                            Toast.makeText(ChildMedicalRecords.this, "Error uploading file", Toast.LENGTH_SHORT).show();
                                                                            alertDialog[0].dismiss();
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                Toast.makeText(ChildMedicalRecords.this, "Error uploading file", Toast.LENGTH_SHORT).show();
                                                                alertDialog[0].dismiss();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    Toast.makeText(ChildMedicalRecords.this, "No Files", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                        dialog1.show();
                        break;
                    // Lab-report upload. It follows the prescription case step by step, with its
                    // own label and title.
                    case R.id.fab_lab:
                        optionsFabLayout.closeOptionsMenu();
                        // The label stored with the record and shown on its row.
                        filetype = "Lab Test Report";
                        // Replaces dialog1 so that picker results land in this lab dialog.
                        dialog1 = new Dialog(ChildMedicalRecords.this);
                        dialog1.setContentView(R.layout.uploaddialog);
                        dialog1.setCanceledOnTouchOutside(false);
                        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog1.getWindow().setWindowAnimations(R.style.AppTheme_UpDown);
                        TextView t1 = dialog1.findViewById(R.id.textView92);
                        t1.setText("Upload Lab Test Report");
                        CardView cd1 = dialog1.findViewById(R.id.cd);
                        cd1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ChildMedicalRecords.this);
                                View sheetView = LayoutInflater.from(ChildMedicalRecords.this)
                                        .inflate(R.layout.imgchooser, null);
                                builder.setView(sheetView);
                                CardView uploadcam = sheetView.findViewById(R.id.cardView8);
                                CardView uploadgallery = sheetView.findViewById(R.id.cardView9);
                                AlertDialog chooserdialog = builder.create();
                                uploadgallery.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String[] mimeTypes = {"image/*", "application/pdf"};

                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            intent.setType("*/*");
                                            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                                        } else {
                                            String mimeTypesStr = "";
                                            for (String mimeType : mimeTypes) {
                                                mimeTypesStr += mimeType + "|";
                                            }
                                            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
                                        }
                                        startActivityForResult(intent, 123);
                                        chooserdialog.dismiss();
                                    }
                                });
                                uploadcam.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        chooserdialog.dismiss();
                                        if (ContextCompat.checkSelfPermission(ChildMedicalRecords.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                                            Toast.makeText(ChildMedicalRecords.this, "No permission", Toast.LENGTH_SHORT).show();
                                            ActivityCompat.requestPermissions(ChildMedicalRecords.this, new String[]{Manifest.permission.CAMERA}, 141);
                                        } else {
                                            dispatchTakePictureIntent();
                                        }
                                    }
                                });


                                chooserdialog.show();
                            }
                        });
                        // Save and close controls of the lab dialog, looked up in the same layout
                        // as the prescription dialog.
                        TextView save1 = dialog1.findViewById(R.id.save);
                        ImageView cancel1 = dialog1.findViewById(R.id.cross);
                        cancel1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog1.dismiss();
                            }
                        });
                        // Same one-time profile read for the member's name. The lab save button
                        // works only after it returns.
                        FirebaseDatabase.getInstance().getReference().child("Profiles")
                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child("Family Members").child(key)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // The time stamp is taken when the dialog opens, in the
                                        // same underscore format.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                                "dd_MMMM_yyyy_HH_mm_ss");
                                        String currentDateandTime = dateFormat.format(new Date());

                                        save1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // An empty or null files list ends with the "No
                                                // Files" toast.
                                                if (files != null && files.size() > 0) {
                                                    final AlertDialog[] alertDialog = {new SpotsDialog.Builder().setCancelable(false).
                                                            setContext(ChildMedicalRecords.this).setTheme(R.style.ProgressDialog).setMessage("Uploading Files").build()};
                                                    alertDialog[0].show();
                                                    // Random object name under the same storage folder
                                                    // as prescriptions.
                                                    final StorageReference ref = FirebaseStorage.getInstance().getReference().child("Medical Reports").child("Files/" + UUID.randomUUID().toString());
                                                    // Only the first chosen file is uploaded.
                                                    uploadTask = ref.putFile(files.get(0));

                                                    Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                                                        @Override
                                                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {

                                                            if (!task.isSuccessful()) {
                                                                throw task.getException();
                                                            }

                                                            // Continue with the task to get the download URL
                                                            return ref.getDownloadUrl();
                                                        }
                                                    }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Uri> task) {
                                                            if (task.isSuccessful()) {
                                                                final Uri downloadUri = task.getResult();
                                                                Map<String, Object> map = new HashMap<>();
                                                                map.put("filetype", filetype);
                                                                map.put("url", downloadUri.toString());
                                                                map.put("timestamp", ServerValue.TIMESTAMP);
                                                                map.put("filename", dataSnapshot.child("name").getValue(String.class).replaceAll("\\s", "") + "_" + filetype.replaceAll("\\s", "") + "_" + currentDateandTime + getFileName(files.get(0)).substring(getFileName(files.get(0)).lastIndexOf(".")));
                                                                map.put("extension", getFileName(files.get(0)).substring(getFileName(files.get(0)).lastIndexOf(".")));
                                                                // New random key under Records. The extension and
                                                                // file name come from the first file's display name.
                                                                FirebaseDatabase.getInstance().getReference().child("ChildMedicalRecords").child(key).child("Records").child(UUID.randomUUID().toString())
                                                                        .setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        if (task.isSuccessful()) {
                                                                            // Reloads the list and clears files after the record
                                                                            // is written.
                                                                            lottieAnimationView.performClick();
                                                                            files = new ArrayList<>();
                                                                            Toast.makeText(ChildMedicalRecords.this, "File Uploaded", Toast.LENGTH_SHORT).show();
                                                                            dialog1.dismiss();
                                                                            alertDialog[0].dismiss();
                                                                        } else {
                                                                            Toast.makeText(ChildMedicalRecords.this, "Error uploading file", Toast.LENGTH_SHORT).show();
                                                                            alertDialog[0].dismiss();
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                Toast.makeText(ChildMedicalRecords.this, "Error uploading file", Toast.LENGTH_SHORT).show();
                                                                alertDialog[0].dismiss();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    Toast.makeText(ChildMedicalRecords.this, "No Files", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                        dialog1.show();
                        break;

                }

            }
        });

        // Listens for every DownloadManager completion broadcast, whatever its download id. It
        // dismisses the download progress dialog if one was created, reports the folder chosen by
        // Download, and shares the pending file when the share flag is 1.
        registerReceiver(onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                // folder is set by Download before it enqueues, so it holds the folder of the last
                // download started here. Before any download it is null.
                Toast.makeText(ctxt, "File Downloaded in " + folder + " folder", Toast.LENGTH_SHORT).show();
                if (share == 1) {
                    sharefile(sharefilename, filextension);
                }
            }

        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        nodocs = findViewById(R.id.nodocs);
        recyclerView = findViewById(R.id.medicalrecords);
        // The card has two modes. While its label is not "Share", a tap reveals the checkboxes on
        // visible rows and sets the label. Once it reads "Share", a tap opens the share-with
        // dialog for the checked records.
        sharemultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharetext.getText().toString().equals("Share")) {
                    // Nothing is checked yet (ids is empty), so the full-screen dialog is not
                    // opened.
                    if (ids.size() == 0) {
                        Toast.makeText(ChildMedicalRecords.this, "Select Some Records First", Toast.LENGTH_SHORT).show();
                    } else {
                        // Wrapped in an array so the many nested callbacks can close or query the
                        // dialog.
                        final Dialog[] dialog = {new Dialog(ChildMedicalRecords.this, R.style.Dialog)};
                        dialog[0].setContentView(R.layout.sharemultipletodialog);
                        dialog[0].setCanceledOnTouchOutside(false);
                        dialog[0].getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        dialog[0].getWindow().setWindowAnimations(R.style.AppTheme_UpDown);
                        TextInputEditText searchtext = dialog[0].findViewById(R.id.searchtext);
                        CardView searchcard = dialog[0].findViewById(R.id.searchcard);
                        ImageView searchButton = dialog[0].findViewById(R.id.search);
                        TextInputLayout searchlayout = dialog[0].findViewById(R.id.textField2);
                        TextView healthid = dialog[0].findViewById(R.id.healthid);
                        TextView name = dialog[0].findViewById(R.id.name);
                        ImageView profilepic = dialog[0].findViewById(R.id.profilepic);
                        TextView access = dialog[0].findViewById(R.id.access);
                        ImageView nothing = dialog[0].findViewById(R.id.nothing);
                        // Clears the "Enter Health Id" error as soon as the field holds any text
                        // again.
                        searchtext.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (!s.toString().equals("")) {
                                    searchlayout.setErrorEnabled(false);
                                }
                            }
                        });
                        dialog[0].findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog[0].dismiss();
                            }
                        });

                        // Loads the user's family members to offer as share targets in the
                        // spinner.
                        FirebaseDatabase.getInstance().getReference().child("Profiles")
                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("Family Members")
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                                        // Rebuilt on each open. Index 0 of both lists is the
                                        // placeholder, so spinner positions and uid indexes stay
                                        // aligned.
                                        i = 1;
                                        names = new ArrayList<>();
                                        uids = new ArrayList<>();

                                        names.add("Choose A Family Member");
                                        uids.add("null");
                                        for (DataSnapshot d : snapshot.getChildren()) {
                                            // A member is listed only when verified is the string
                                            // "true", its uid has an existing profile, and it has
                                            // a name. These profile reads are asynchronous, so
                                            // entries are appended after the adapter is set, in
                                            // the order the reads complete.
                                            if (d.child("verified").exists()) {
                                                if (d.child("verified").getValue(String.class).equals("true")) {
                                                    FirebaseDatabase.getInstance().getReference().child("Profiles")
                                                            .child(d.child("uid").getValue(String.class)).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            if (snapshot.exists() && d.child("name").exists()) {
                                                                // The name and uid are appended together so the two
                                                                // lists keep equal length and matching indexes.
                                                                // notifyDataSetChanged then redraws the spinner.
                                                                names.add(d.child("name").getValue(String.class));
                                                                uids.add(d.child("uid").getValue(String.class));
                                                                ((ArrayAdapter) ((Spinner) dialog[0].findViewById(R.id.spinner)).getAdapter()).notifyDataSetChanged();
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        // The adapter wraps the same names list the async reads
                                        // append to. That is why the later additions appear after
                                        // notify.
                                        Spinner spinner = dialog[0].findViewById(R.id.spinner);
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ChildMedicalRecords.this,
                                                android.R.layout.simple_spinner_item, names);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinner.setAdapter(adapter);
                                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                searchcard.setVisibility(View.GONE);
                                                // Position 0 is the placeholder, and a Spinner
                                                // reports its first position once laid out, so
                                                // skipping 0 keeps that first report from opening a
                                                // confirmation.
                                                if (i != 0) {
                                                    MaterialDialog mDialog = new MaterialDialog.Builder(ChildMedicalRecords.this)
                                                            .setTitle("Share Records")
                                                            .setMessage("Do you want to share records with " + names.get(i))
                                                            .setCancelable(false)
                                                            .setPositiveButton("Yes", R.drawable.add, new MaterialDialog.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                                    dialogInterface.dismiss();
                                                                    // For each checked record, writes
                                                                    // fileaccess/<uid>/access = "true" under
                                                                    // ChildMedicalRecords/<key>/<type>/<id>.
                                                                    // types.get(j) picks the "Records" or "AWSRecords"
                                                                    // branch that matches ids.get(j).
                                                                    for (int j = 0; j < ids.size(); j++) {
                                                                        int finalJ = j;
                                                                        FirebaseDatabase.getInstance().getReference()
                                                                                .child("ChildMedicalRecords")
                                                                                .child(key)
                                                                                .child(types.get(j)).child(ids.get(j))
                                                                                .child("fileaccess")
                                                                                .child(uids.get(i))
                                                                                .child("access")
                                                                                .setValue("true")
                                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                    @Override
                                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                                        if (task.isSuccessful()) {
                                                                                            // The toast depends on the write for the last index
                                                                                            // alone. An earlier write can finish later or fail
                                                                                            // without affecting it.
                                                                                            if (finalJ == ids.size() - 1) {
                                                                                                Toast.makeText(ChildMedicalRecords.this, "Access Granted", Toast.LENGTH_SHORT).show();
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                });
                                                                    }
                                                                }
                                                            })
                                                            .setNegativeButton("No", R.drawable.cross, new MaterialDialog.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                                    dialogInterface.dismiss();
                                                                }
                                                            }).build();
                                                    mDialog.show();
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                        // Looks up another user by health id. The typed text is lowercased and a
                        // fixed domain suffix is appended, then Profiles is queried for an exact
                        // healthid match, so "Abc" and "abc" find the same profile.
                        searchButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (searchtext.getText().toString().equals("")) {
                                    searchlayout.setError("Enter Health Id");
                                } else {
                                    nothing.setVisibility(View.GONE);
                                    // Hides the keyboard before the progress dialog so the result
                                    // card is not covered.
                                    hideKeyboard(ChildMedicalRecords.this);
                                    AlertDialog alertDialog = new SpotsDialog.Builder().setCancelable(false).
                                            setContext(ChildMedicalRecords.this).setTheme(R.style.ProgressDialog).setMessage("Searching").build();
                                    alertDialog.show();
                                    FirebaseDatabase.getInstance().getReference().child("Profiles").orderByChild("healthid").equalTo(searchtext.getText().toString().toLowerCase() + "@octa.health").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            alertDialog.dismiss();

                                            // When nothing matches, the search card stays hidden
                                            // and no message is shown.
                                            if (snapshot.exists()) {

                                                searchcard.setVisibility(View.VISIBLE);
                                                // Only the first matching profile is shown
                                                Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
                                                if (iterator.hasNext()) {
                                                    DataSnapshot d = iterator.next();
                                                    name.setText(d.child("name").getValue(String.class));
                                                    healthid.setText(d.child("healthid").getValue(String.class));
                                                    // The profile's own picture is used when it has one.
                                                    // Otherwise a single read of the database root
                                                    // supplies a root-level "profilepic" value as the
                                                    // image.
                                                    if (d.child("profilepic").exists()) {
                                                        Glide.with(ChildMedicalRecords.this).load(d.child("profilepic").getValue(String.class)).into(profilepic);
                                                    } else {
                                                        FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                Glide.with(ChildMedicalRecords.this).load(snapshot.child("profilepic").getValue(String.class)).into(profilepic);
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                            }
                                                        });
                                                    }
                                                    // Grants access to the matched profile. Its node
                                                    // key, d.getKey(), becomes the child under
                                                    // fileaccess.
                                                    access.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            MaterialDialog mDialog = new MaterialDialog.Builder(ChildMedicalRecords.this)
                                                                    .setTitle("Share Records")
                                                                    .setMessage("Do you want to share records with " + d.child("name").getValue(String.class))
                                                                    .setCancelable(false)
                                                                    .setPositiveButton("Yes", R.drawable.add, new MaterialDialog.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialogInterface, int which) {
                                                                            dialogInterface.dismiss();
                                                                            // The loop variable i shadows the field. It walks
                                                                            // the checked records in their checking order.
                                                                            for (int i = 0; i < ids.size(); i++) {
                                                                                int finalI = i;
                                                                                FirebaseDatabase.getInstance().getReference()
                                                                                        .child("ChildMedicalRecords")
                                                                                        .child(key)
                                                                                        .child(types.get(i)).child(ids.get(i))
                                                                                        .child("fileaccess")
                                                                                        .child(d.getKey())
                                                                                        .child("access")
                                                                                        .setValue("true")
                                                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                            @Override
                                                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                                                if (task.isSuccessful()) {
                                                                                                    if (finalI == ids.size() - 1) {
                                                                                                        Toast.makeText(ChildMedicalRecords.this, "Access Granted", Toast.LENGTH_SHORT).show();
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        });
                                                                            }
                                                                        }
                                                                    })
                                                                    .setNegativeButton("No", R.drawable.cross, new MaterialDialog.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialogInterface, int which) {
                                                                            dialogInterface.dismiss();
                                                                        }
                                                                    }).build();
                                                            mDialog.show();
                                                        }
                                                    });
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {
                                        }
                                    });
                                }
                            }
                        });
                        dialog[0].show();
                    }
                } else {
                    // Reveal mode. Only rows attached to the RecyclerView right now get a visible
                    // checkbox here. Rows bound later show one because onBindViewHolder checks for
                    // the "Share" label.
                    if (recyclerView.getAdapter() != null) {
                        for (i = 0; i < recyclerView.getChildCount(); i++) {
                            CheckBox s = recyclerView.getChildAt(i).findViewById(R.id.checkBox);
                            s.setVisibility(View.VISIBLE);
                        }
                        sharetext.setText("Share");
                    }
                }
            }
        });
        // Records of this member stored in Firebase. The reload handler below uses it too.
        Query query = FirebaseDatabase.getInstance().getReference().child("ChildMedicalRecords").child(key).child("Records");
        // Load chain. First the S3 key pair, so RetrieveRecordsTask can see KEY. Then the Firebase
        // records. Then the member node, to decide whether S3 is searched.
        FirebaseDatabase.getInstance().getReference().child("ExtraInfo").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                KEY = snapshot.child("AWSKEY").getValue(String.class);
                SECRET = snapshot.child("AWSSECRET").getValue(String.class);
                query.getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A new list for each load. The adapter made at the end keeps a reference
                        // to this instance.
                        list = new ArrayList<>();
                        list.clear();
                        for (DataSnapshot d : snapshot.getChildren()) {
                            // "Records" marks a record stored in Firebase. The adapter uses this
                            // type as the path segment when it deletes, relabels or grants access.
                            // The node key becomes the record id.
                            medicalrecord medicalrecord = new medicalrecord(d.child("filetype").getValue(String.class),
                                    d.child("url").getValue(String.class),
                                    d.child("extension").getValue(String.class),
                                    d.child("filename").getValue(String.class),
                                    d.child("access").getValue(String.class),
                                    d.getKey(),
                                    "Records",
                                    d.child("timestamp").getValue(Long.class));
                            list.add(medicalrecord);
                        }
                        FirebaseDatabase.getInstance().getReference().child("ChildMedicalRecords").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // With a health id, its lowercase form is the S3 prefix.
                                // RetrieveRecordsTask appends the matching objects and finishes
                                // the screen in onPostExecute.
                                if (snapshot.child("healthid").exists()) {
                                    new RetrieveRecordsTask().execute(snapshot.child("healthid").getValue(String.class).toLowerCase());
                                } else {
                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                    // Sorts with medicalrecord.DateComparator, hides the progress
                                    // ring, shows the empty image when nothing was found, and
                                    // binds a new adapter over the list.
                                    Collections.sort(list, medicalrecord.DateComparator);
                                    circularProgressBar.setVisibility(View.GONE);
                                    if (list.size() == 0) {
                                        nodocs.setVisibility(View.VISIBLE);
                                    }
                                    recyclerView.setAdapter(new MedicalAdapter(list));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Reload. Like the startup chain but without reading ExtraInfo again, so S3 listing uses
        // the static key pair from the first load.
        lottieAnimationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lottieAnimationView.playAnimation();
                query.getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The empty-state image is hidden here only when the Records node has
                        // children. If no records are found, the finishing step shows it again.
                        if (snapshot.exists()) {
                            nodocs.setVisibility(View.GONE);
                        }
                        list = new ArrayList<>();
                        list.clear();
                        // Rebuilds the Firebase part of the list the same way as the first load,
                        // with record type "Records".
                        for (DataSnapshot d : snapshot.getChildren()) {
                            medicalrecord medicalrecord = new medicalrecord(d.child("filetype").getValue(String.class),
                                    d.child("url").getValue(String.class),
                                    d.child("extension").getValue(String.class),
                                    d.child("filename").getValue(String.class),
                                    d.child("access").getValue(String.class),
                                    d.getKey(),
                                    "Records",
                                    d.child("timestamp").getValue(Long.class));
                            list.add(medicalrecord);
                        }
                        FirebaseDatabase.getInstance().getReference().child("ChildMedicalRecords").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // Same branch as at startup: search S3 when a health id exists, or
                                // finish right away.
                                if (snapshot.child("healthid").exists()) {
                                    new RetrieveRecordsTask().execute(snapshot.child("healthid").getValue(String.class).toLowerCase());
                                } else {
                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                    Collections.sort(list, medicalrecord.DateComparator);
                                    circularProgressBar.setVisibility(View.GONE);
                                    if (list.size() == 0) {
                                        nodocs.setVisibility(View.VISIBLE);
                                    }
                                    recyclerView.setAdapter(new MedicalAdapter(list));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        });
    }

    /**
     * Closes the soft keyboard for the activity. A throwaway view supplies a window token when
     * nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(onComplete);
    }

    /**
     * Handles every request code this screen uses: 12 (camera via dispatchTakePictureIntent), 1
     * (photo returned in extras), 123 (gallery or file picker), 111 (camera after the permission
     * prompt), and 141 (the permission result forwarded by onRequestPermissionsResult).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result through fileuri. This branch runs whatever the resultCode is. It decodes
        // the photo at imageabsolutepath and overwrites the same file as PNG. The quality argument
        // 2 has no effect, because Bitmap ignores quality for lossless PNG.
        if (requestCode == 12) {
            Log.i("image", imageabsolutepath);
            files = new ArrayList<>();
            File f = new File(imageabsolutepath);
            try {
                // If decoding fails, btm is null, the compress call throws, and the catch logs it.
                // files then stays empty, so save reports "No Files".
                Bitmap btm = BitmapFactory.decodeFile(f.getPath());
                FileOutputStream out = new FileOutputStream(f);
                btm.compress(Bitmap.CompressFormat.PNG, 2, out);
                out.close();
                // The content URI of the same file is queued for upload, not the absolute path.
                files.add(fileuri);
            } catch (Throwable t) {
                Log.e("ERROR", "Error compressing file." + t.toString());
                t.printStackTrace();
            }
            // The preview is loaded from the file path, so it shows the recompressed image.
            ImageView img = dialog1.findViewById(R.id.preview);
            Glide.with(this).load(imageabsolutepath).into(img);
        }
        // Request 1 shows the small bitmap that the camera returns in the "data" extra. It resets
        // files without adding anything.
        if (requestCode == 1 && data != null) {
            files = new ArrayList<>();
            Bundle extras = data.getExtras();
            Bitmap photo = (Bitmap) extras.get("data");
            ImageView img = dialog1.findViewById(R.id.preview);
            img.setImageBitmap(photo);
            Log.i("extras", String.valueOf(extras));
        }
        // When request 1 also succeeded, files is reset again and takes data.getData(), the URI
        // for the upload.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            files = new ArrayList<>();
            files.add(data.getData());
            Bundle extras = data.getExtras();
            Bitmap photo = (Bitmap) extras.get("data");
            ImageView img = dialog1.findViewById(R.id.preview);
            img.setImageBitmap(photo);
        }

        // Picker result. A single choice arrives as getData(). Several choices leave getData()
        // null and arrive as ClipData.
        if (requestCode == 123 && data != null) {

            files = new ArrayList<>();
            Uri uri = data.getData();
            if (uri == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Several files were picked
                ClipData clipData = data.getClipData();
                // Shows how many files were picked, for example "3 files". Every URI is queued,
                // but save uploads only the first.
                if (clipData != null && clipData.getItemCount() > 0) {
                    TextView image = dialog1.findViewById(R.id.imagesupload);
                    image.setText(clipData.getItemCount() + " files");
                    for (int i = 0; i < clipData.getItemCount(); i++) {

                        files.add(data.getClipData().getItemAt(i).getUri());
                    }
                }
            } else {
                ContentResolver cR = getContentResolver();
                // Maps the content type to an extension, such as "application/pdf" to "pdf".
                // Despite its name, mime holds this extension.
                String mime = MimeTypeMap.getSingleton().getExtensionFromMimeType(cR.getType(uri));
                // A PDF shows the PDF marker instead of an image preview. Anything else is shown
                // as an image from its URI.
                if (mime.equals("pdf")) {
                    dialog1.findViewById(R.id.pdfuploaded).setVisibility(View.VISIBLE);
                    dialog1.findViewById(R.id.preview).setVisibility(View.GONE);
                    dialog1.findViewById(R.id.imagesupload).setVisibility(View.GONE);
                } else {
                    dialog1.findViewById(R.id.pdfuploaded).setVisibility(View.GONE);
                    ImageView img = dialog1.findViewById(R.id.preview);
                    img.setImageURI(uri);
                    img.setVisibility(View.VISIBLE);
                    dialog1.findViewById(R.id.imagesupload).setVisibility(View.GONE);
                }
                Log.i("type", mime);
                files.add(uri);
                TextView image = dialog1.findViewById(R.id.imagesupload);
            }
        }

        // Camera result on the permission path. The photo was written to photoURI, which is queued
        // as is, with no recompression or preview.
        if (requestCode == 111) {
            files = new ArrayList<>();
            files.add(photoURI);
            ContentResolver cR = getContentResolver();
            String mime = MimeTypeMap.getSingleton().getExtensionFromMimeType(cR.getType(photoURI));
            Log.i("type", mime);
        }
        // Reached with null data from onRequestPermissionsResult. It checks the permission again
        // instead of reading grantResults.
        if (requestCode == 141) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
            } else {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The content URI comes from the app's FileProvider authority. The camera
                        // writes the full-size image there, and request 111 reads it back.
                        photoURI = FileProvider.getUriForFile(this,
                                "com.healthcare.octahealth.provider",
                                photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, 111);
                    }
                }
            }
        }
    }

    /**
     * Passes request 141 on to onActivityResult, where the camera is started once permission
     * exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera permission asked for with request 141 is handled in onActivityResult
        if (requestCode == 141) onActivityResult(requestCode, RESULT_OK, null);
    }

    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (RuntimeException e) {
                cursor.close();
                throw e;
            }
            cursor.close();
        }
        // Fallback to the path. A path without '/' is returned whole.
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Creates an empty uniquely named ".jpg" file in the app's external Pictures folder for the
     * camera to write into. createTempFile puts random digits between the time-stamped prefix and
     * the suffix.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Binds each record to a row. Every listener set in onBindViewHolder captures that row's
     * record d and the mime value derived for it.
     */
    class MedicalAdapter extends RecyclerView.Adapter<MedicalViewHolder> {
        ArrayList<medicalrecord> items;
        String values[] = {"Lab Test Report", "Prescription"};

        public MedicalAdapter(ArrayList<medicalrecord> aList) {
            items = aList;
        }


        @NonNull
        @Override
        public MedicalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.medicaliteme, parent, false);
            return new MedicalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MedicalViewHolder holder, int position) {
            // Holders are recycled, so each bind resets text, preview visibility and listeners for
            // the record now at this position.
            medicalrecord d = items.get(position);
            holder.filename.setText(d.getFilename());
            holder.filetype.setText(d.getFiletype());
            // The timestamp is a millisecond count. Firebase records get the server time of
            // upload, and S3 records get the object's last-modified time.
            holder.datetime.setText(getDate(d.getTimestamp()));
            holder.layout.setHint(d.getFiletype());

            // The extension without its dot is mapped to a MIME type. ".png" gives "image/png" and
            // a quarter-size Glide thumbnail. ".pdf" gives "application/pdf" and the PDF icon.
            // ".docx" gives a Word type and the text "DOCX". An unmapped extension gives null and
            // "No Preview".
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(d.getExtension().replace(".", ""));
            // Both preview views are reset first, because a recycled row may still show the other
            // view from its last record.
            holder.preview.setVisibility(View.VISIBLE);
            holder.previewtext.setVisibility(View.GONE);
            if (mime != null) {
                if (mime.contains("image/")) {
                    Glide.with(ChildMedicalRecords.this).load(d.getUrl()).thumbnail(0.25f).into(holder.preview);
                } else if(mime.contains("pdf")){
                    holder.preview.setImageDrawable(ContextCompat.getDrawable(ChildMedicalRecords.this, R.drawable.pdficon));
                } else {
                    holder.preview.setVisibility(View.GONE);
                    holder.previewtext.setVisibility(View.VISIBLE);
                    holder.previewtext.setText(d.getExtension().replace(".", "").toUpperCase());
                }
            } else {
                holder.preview.setVisibility(View.GONE);
                holder.previewtext.setVisibility(View.VISIBLE);
                holder.previewtext.setText("No Preview");
            }

            // The overflow menu offers View and Delete.
            holder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String[] listItems = {"View", "Delete"};
                    final androidx.appcompat.app.AlertDialog.Builder optionslist = new androidx.appcompat.app.AlertDialog.Builder(ChildMedicalRecords.this);
                    optionslist.setTitle("File Options");

                    optionslist.setItems(listItems, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            if (listItems[which].equals("View")) {
                                // PDFs are picked by extension, ignoring case, and opened by URL
                                // in Webview. Images are picked by the MIME type found while
                                // binding. Every other type only gets a toast.
                                if (d.getExtension().toLowerCase().equals(".pdf")) {
                                    Intent intent = new Intent(ChildMedicalRecords.this, Webview.class);
                                    intent.putExtra("file", d.getExtension());
                                    intent.putExtra("name", d.getFilename());
                                    intent.putExtra("url", d.getUrl());
                                    intent.putExtra("pdfurl", d.getUrl());
                                    startActivity(intent);
                                    CustomIntent.customType(ChildMedicalRecords.this, "left-to-right");
                                } else if (mime != null && mime.contains("image/")) {
                                    Intent intent = new Intent(ChildMedicalRecords.this, Webview.class);
                                    intent.putExtra("file", d.getExtension());
                                    intent.putExtra("name", d.getFilename());
                                    intent.putExtra("url", d.getUrl());
                                    intent.putExtra("img", d.getUrl());
                                    startActivity(intent);
                                    CustomIntent.customType(ChildMedicalRecords.this, "left-to-right");
                                } else {
                                    Toast.makeText(ChildMedicalRecords.this, "No Preview Available. Please Download the file", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Asks for confirmation, then deletes. S3 records are removed by
                                // object key in DeleteTask. Firebase records are removed from
                                // Records by id, and the list is reloaded.
                                MaterialDialog mDialog = new MaterialDialog.Builder(ChildMedicalRecords.this)
                                        .setTitle("Delete Medical Record")
                                        .setMessage("Do you want to delete this medical record")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", R.drawable.delete, new MaterialDialog.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                dialogInterface.dismiss();
                                                deletingDialog = new SpotsDialog.Builder().setCancelable(false).
                                                        setContext(ChildMedicalRecords.this).setTheme(R.style.ProgressDialog).setMessage("Deleting File").build();
                                                deletingDialog.show();
                                                if (d.getRecordtype().equals("AWSRecords")) {
                                                    new DeleteTask().execute(d.getAwsfilekey());
                                                } else {
                                                    FirebaseDatabase.getInstance().getReference().child("ChildMedicalRecords").child(key).child("Records").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            // The child is removed only when it still exists in
                                                            // Records. If it does not, nothing is written.
                                                            if (snapshot.child(d.getId()).exists()) {
                                                                snapshot.child(d.getId()).getRef().removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        deletingDialog.dismiss();
                                                                        if (task.isSuccessful()) {
                                                                            lottieAnimationView.performClick();
                                                                            Toast.makeText(ChildMedicalRecords.this, "File Deleted", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });
                                                }
                                            }
                                        })
                                        .setNegativeButton("No", R.drawable.cross, new MaterialDialog.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                dialogInterface.dismiss();
                                            }
                                        }).build();
                                mDialog.show();

                            }
                        }
                    });

                    androidx.appcompat.app.AlertDialog optionsdialog = optionslist.create();
                    optionsdialog.show();
                }
            });
            // S3 records are built with an empty label. A label chosen later is stored in Firebase
            // under AWSRecords/<id>, where the id is the object's ETag, and this read fills it in
            // asynchronously.
            if (d.getRecordtype().equals("AWSRecords")) {
                FirebaseDatabase.getInstance().getReference().child("ChildMedicalRecords").child(key).child("AWSRecords").child(d.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.child("filetype").exists()) {
                            holder.filetype.setText(snapshot.child("filetype").getValue(String.class));
                            holder.layout.setHint(snapshot.child("filetype").getValue(String.class));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
            // The default label for records without one. It is set right away, and the async
            // AWSRecords read above replaces it when a stored label exists.
            if (d.getFiletype().equals("")) {
                holder.filetype.setText("Medical Report");
                holder.layout.setHint("Medical Report");
            }
            // Choosing a type in the row spinner updates the row and writes filetype under the
            // record's own type branch. For an S3 record this creates or updates the AWSRecords
            // node read above.
            holder.layout.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener<String>() {
                @Override
                public void onItemSelected(int oldIndex, String oldItem, int newIndex, String newItem) {
                    holder.filetype.setText(newItem);
                    FirebaseDatabase.getInstance().getReference().child("ChildMedicalRecords").child(key).child(d.getRecordtype()).child(d.getId()).child("filetype").setValue(newItem);
                }
            });
            // New or recycled rows show their checkbox when share mode is on. The card label is
            // the only record of that mode.
            if (sharetext.getText().toString().equals("Share")) holder.checkbox.setVisibility(View.VISIBLE);
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking appends the id and type together. Unchecking removes the type at
                    // the id's current index before it removes the id, so both lists drop the same
                    // slot. Example: ids [a,b], types [Records,AWSRecords]; unchecking b removes
                    // index 1 from types, then b from ids.
                    if (isChecked) {
                        ids.add(d.getId());
                        types.add(d.getRecordtype());
                        Log.i("ids", String.valueOf(ids));
                        Log.i("types", String.valueOf(types));
                    } else {
                        if (ids.contains(d.getId())) {
                            types.remove(ids.indexOf(d.getId()));
                            ids.remove(d.getId());
                            Log.i("ids", String.valueOf(ids));
                            Log.i("types", String.valueOf(types));
                        }
                    }
                }
            });
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks a pending share. If the file has to be downloaded first, the download
                    // receiver uses these three fields to share it when the download completes.
                    share = 1;
                    sharefilename = d.getFilename();
                    filextension = d.getExtension();
                    // Before Android Q the file is looked for in a folder at the root of external
                    // storage. From Q on it is looked for in the public Downloads folder. The file
                    // is shared only if it is already there, as a PDF when the extension is
                    // exactly ".pdf" and as an image otherwise.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        File file = new File(Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/Octahealth Downloads/" + d.getFilename());
                        if (file.exists()) {
                            if (d.getExtension().equals(".pdf")) {
                                Intent intentShareFile = new Intent(Intent.ACTION_SEND);

                                intentShareFile.setType("application/pdf");

                                intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ChildMedicalRecords.this, "com.healthcare.octahealth.provider", file));

                                startActivity(Intent.createChooser(intentShareFile, "Share image using"));

                            } else {
                                Intent intentShareFile = new Intent(Intent.ACTION_SEND);

                                intentShareFile.setType("image/*");

                                intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ChildMedicalRecords.this, "com.healthcare.octahealth.provider", file));

                                startActivity(Intent.createChooser(intentShareFile, "Share image using"));
                            }
                        } else {
                            // The file is not there yet, so it is downloaded with a non-cancelable
                            // progress dialog. The completion receiver then calls sharefile.
                            if (isWriteStoragePermissionGranted()) {
                                Log.i("urltodownload", d.getUrl());
                                Download(d.getUrl(), d.getFilename(), false);
                            }
                        }
                    } else {
                        File file
                                = new File(getExternalFilesDir(
                                Environment.DIRECTORY_DOWNLOADS),
                                d.getFilename());
                        File files = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS);
                        // The URI is made before the existence check, so getUriForFile is called
                        // even for a file that is missing.
                        File file1 = new File(files.getAbsolutePath() + "/" + d.getFilename());
                        Uri photoURI = FileProvider.getUriForFile(ChildMedicalRecords.this,
                                "com.healthcare.octahealth.provider",
                                file1);
                        if (file1.exists()) {
                            if (d.getExtension().equals(".pdf")) {
                                Intent intentShareFile = new Intent(Intent.ACTION_SEND);

                                intentShareFile.setType("application/pdf");

                                intentShareFile.putExtra(Intent.EXTRA_STREAM, photoURI);

                                startActivity(Intent.createChooser(intentShareFile, "Share image using"));

                            } else {
                                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                                intentShareFile.setType("image/*");

                                intentShareFile.putExtra(Intent.EXTRA_STREAM, photoURI);

                                startActivity(Intent.createChooser(intentShareFile, "Share image using"));
                            }
                        } else {
                            // Downloads the missing file into Downloads. The receiver shares it
                            // after completion because share is 1.
                            if (isWriteStoragePermissionGranted()) {
                                Log.i("urltodownload", d.getUrl());
                                Download(d.getUrl(), d.getFilename(), false);
                            }
                        }
                    }
                }
            });
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the share flag so the completion receiver only toasts and does not
                    // open a share sheet.
                    share = 0;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ChildMedicalRecords.this);
                    builder.setTitle("Download File");
                    builder.setPositiveButton("Download", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            if (isWriteStoragePermissionGranted()) {
                                Log.i("urltodownload", d.getUrl());
                                // A cancelable progress dialog, because no share follows this
                                // download.
                                Download(d.getUrl(), d.getFilename(), true);
                            }
                        }
                    });
                    builder.setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });

            // A row tap opens Webview with the URL under a key that depends on type: "pdfurl" for
            // PDFs, "url" for .doc/.docx, "img" for image MIME types. Other types get a toast
            // instead.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChildMedicalRecords.this, Webview.class);
                    intent.putExtra("file", d.getExtension());
                    intent.putExtra("name", d.getFilename());
                    intent.putExtra("fileurl", d.getUrl());
                    intent.putExtra("name", d.getFilename());
                    if (d.getExtension().toLowerCase().equals(".pdf")) {
                        intent.putExtra("pdfurl", d.getUrl());
                        startActivity(intent);
                        CustomIntent.customType(ChildMedicalRecords.this, "left-to-right");
                    } else if (d.getExtension().toLowerCase().equals(".doc") || d.getExtension().toLowerCase().equals(".docx")) {
                        intent.putExtra("url", d.getUrl());
                        startActivity(intent);
                        CustomIntent.customType(ChildMedicalRecords.this, "left-to-right");
                    } else {
                        if (mime != null && mime.contains("image/")) {
                            intent.putExtra("img", d.getUrl());
                            startActivity(intent);
                            CustomIntent.customType(ChildMedicalRecords.this, "left-to-right");
                        } else {
                            Toast.makeText(ChildMedicalRecords.this, "No Preview Available. Please Download the file", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            Log.i("id", d.getId());
            // Per-record access settings are offered only when the member node has a health id.
            // DocumentAccess receives the record id, type, member key and a child-record marker.
            holder.access.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressBar.setVisibility(View.VISIBLE);
                    FirebaseDatabase.getInstance().getReference().child("ChildMedicalRecords").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            progressBar.setVisibility(View.GONE);
                            if (snapshot.child("healthid").exists()) {

                                Intent intent = new Intent(ChildMedicalRecords.this, DocumentAccess.class);
                                intent.putExtra("recordid", d.getId());
                                intent.putExtra("filename", d.getFilename());
                                intent.putExtra("key", key);
                                intent.putExtra("recordtype", d.getRecordtype());
                                intent.putExtra("childrecord", "yes");
                                startActivity(intent);
                                CustomIntent.customType(ChildMedicalRecords.this, "left-to-right");
                            } else {
                                Toast.makeText(ChildMedicalRecords.this, "Create a health id for sharing records", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is read from the list the adapter was built with, so records added to the
            // activity's list later show only after a new adapter is set.
            return items.size();
        }
    }

    /**
     * Caches the row's views. layout is the type-selector spinner, whose hint shows the record's
     * current label.
     */
    private class MedicalViewHolder extends RecyclerView.ViewHolder {
        TextView filename;
        TextView filetype;
        TextView download;
        CheckBox checkbox;
        ImageView options;
        ImageView preview;
        TextView previewtext;
        TextView datetime;
        TextView access;
        ImageView share;
        PowerSpinnerView layout;

        public MedicalViewHolder(@NonNull View itemView) {
            super(itemView);
            filename = itemView.findViewById(R.id.filename);
            filetype = itemView.findViewById(R.id.filetype);
            download = itemView.findViewById(R.id.download);
            checkbox = itemView.findViewById(R.id.checkBox);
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
     * Plays the right-to-left transition after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CustomIntent.customType(ChildMedicalRecords.this, "right-to-left");

    }

    /**
     * Returns the MIME type for a URL's file extension, or null when it has none or it is unknown.
     * For example, ".../report.pdf" gives "pdf" and then "application/pdf".
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * On API 23 to 28 it returns true only if write permission is already granted. Otherwise it
     * asks (request code 2) and returns false, so the caller skips the download and the user taps
     * again. Above 28 it asks when not granted but returns true either way. Below 23 it always
     * returns true.
     */
    public boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= 28) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted");
                return true;
            } else {
                Log.v("TAG", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted");
                return true;
            } else {
                Log.v("TAG", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return true;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG", "Permission is granted");
            return true;
        }
    }

    /**
     * Formats an epoch-millisecond value in the default time zone as day, short month, year and a
     * 12-hour time with an AM/PM marker.
     */
    private String getDate(long s) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(s);
        Date time1 = cal.getTime();

        DateFormat timeStampFormat = new SimpleDateFormat(
                "dd MMM, yyyy hh:mm aa");
        return timeStampFormat.format(time1);
    }

    /**
     * Folder name shown in the download-complete toast. Download sets it to match the destination
     * it picks.
     */
    String folder;

    /**
     * Enqueues a download of url with DownloadManager and shows a progress dialog stored in
     * alertDialog. The download receiver closes that dialog when the broadcast arrives. cancelable
     * is false when a share waits on the download.
     */
    void Download(String url, String name, boolean cancelable) {

        alertDialog = new SpotsDialog.Builder().setCancelable(cancelable).
                setContext(ChildMedicalRecords.this).setTheme(R.style.ProgressDialog).setMessage("Downloading").build();
        alertDialog.show();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("File Downloading");
        request.setTitle(name);
        request.allowScanningByMediaScanner();
        request.setAllowedOverMetered(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Before Q the file goes to a folder at the root of public external storage. From Q on it
        // goes to the public Downloads directory. Both use the record's file name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            folder = "Octahealth Downloads";
            request.setDestinationInExternalPublicDir("/OctaHealth Downloads", name);
        } else {
            folder = "Downloads";
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + name);
        }
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Enqueue returns right away. The system finishes the download later and then sends the
        // broadcast that the receiver handles.
        manager.enqueue(request);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
    }

    /**
     * Like createImageFile, but it also records the absolute path, which the request-12 handler
     * needs to recompress the photo.
     */
    private File createImageFile2() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        imageabsolutepath = image.getAbsolutePath();
        return image;
    }

    /**
     * Starts the camera with EXTRA_OUTPUT set to fileuri, so the full-size photo is written to the
     * file from createImageFile2. If that file cannot be created, the camera is not started.
     */
    private void dispatchTakePictureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Create the File where the photo should go
        File photoFile = null;
        try {
            photoFile = createImageFile2();
        } catch (IOException ex) {
            // Error occurred while creating the File

        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            fileuri = FileProvider.getUriForFile(ChildMedicalRecords.this,
                    "com.healthcare.octahealth.provider",
                    photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
            startActivityForResult(intent, 12);
        }
    }

    /**
     * Opens the system share sheet for a downloaded file. The receiver calls it after a download
     * that was started by a row share. The share flag stays 1 afterwards.
     */
    void sharefile(String name, String ext) {
        share = 1;

        // Before Q the share happens only if the file exists in the root-level folder. From Q on
        // the Downloads file is shared without an existence check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File storageLoc = Environment.getExternalStorageDirectory();
            File file = new File(storageLoc.getAbsolutePath() + "/Octahealth Downloads/" + name);
            if (file.exists()) {
                // The type check ignores case here, so ".PDF" is also shared as application/pdf.
                if (ext.toLowerCase().equals(".pdf")) {
                    Intent intentShareFile = new Intent(Intent.ACTION_SEND);

                    intentShareFile.setType("application/pdf");

                    intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ChildMedicalRecords.this, "com.healthcare.octahealth.provider", file));

                    startActivity(Intent.createChooser(intentShareFile, "Share image using"));

                } else {
                    Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                    intentShareFile.setType("image/*");
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ChildMedicalRecords.this, "com.healthcare.octahealth.provider", file));
                    startActivity(Intent.createChooser(intentShareFile, "Share image using"));
                }
            }
        } else {
            File file
                    = new File(getExternalFilesDir(
                    Environment.DIRECTORY_DOWNLOADS),
                    name);
            File files = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            File file1 = new File(files.getAbsolutePath() + "/" + name);
            Uri photoURI = FileProvider.getUriForFile(ChildMedicalRecords.this,
                    "com.healthcare.octahealth.provider",
                    file1);
            if (ext.toLowerCase().equals(".pdf")) {
                Intent intentShareFile = new Intent(Intent.ACTION_SEND);

                intentShareFile.setType("application/pdf");

                intentShareFile.putExtra(Intent.EXTRA_STREAM, photoURI);

                startActivity(Intent.createChooser(intentShareFile, "Share image using"));

            } else {
                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                intentShareFile.setType("image/*");
                intentShareFile.putExtra(Intent.EXTRA_STREAM, photoURI);
                startActivity(Intent.createChooser(intentShareFile, "Share image using"));
            }
        }

    }

    /**
     * Progress dialog of the current download. It stays null until the first Download call, which
     * is why the receiver checks it for null.
     */
    AlertDialog alertDialog = null;

    /**
     * Adds this member's S3 objects to the activity's list, then sorts it and binds a new adapter.
     * The objects are those whose keys start with the lowercased health id passed as urls[0].
     */
    class RetrieveRecordsTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("prelist", String.valueOf(list));
        }

        protected Void doInBackground(String... urls) {
            try {
                // With no key loaded, nothing is listed, and onPostExecute shows only the Firebase
                // records.
                if (KEY != null) {
                    BasicAWSCredentials credentials = new BasicAWSCredentials(KEY, SECRET);
                    AmazonS3Client s3Client = new AmazonS3Client(credentials);
                    s3Client.setEndpoint("https://s3.ap-south-1.amazonaws.com");
                    ListObjectsRequest listObjectsRequest =
                            new ListObjectsRequest()
                                    .withBucketName("files.example")
                                    .withPrefix(urls[0]);
                    // Only the first page of the listing is read. S3 returns at most 1000 keys per
                    // page.
                    ObjectListing objectListing = s3Client.listObjects(listObjectsRequest);
                    for (S3ObjectSummary objectSummary :
                            objectListing.getObjectSummaries()) {
                        Log.i("key", String.valueOf(objectSummary.getKey()));
                        Log.i("name", String.valueOf(objectSummary.getKey()).substring(objectSummary.getKey().lastIndexOf("/") + 1));
                        Log.i("url", String.valueOf(s3Client.getUrl("files.example", objectSummary.getKey())));
                        Log.i("metadata", String.valueOf(objectSummary.getLastModified()));
                        boolean found = false;
                        // Keys without a dot are skipped. For key "id/report.pdf": extension
                        // ".pdf", name "report.pdf", id = the ETag, type "AWSRecords", the full
                        // key kept for deletion, and time = last-modified millis.
                        if (String.valueOf(objectSummary.getKey()).contains(".")) {
                            Log.i("extension", String.valueOf(objectSummary.getKey()).substring(objectSummary.getKey().lastIndexOf(".")));
                            medicalrecord medicalrecord = new medicalrecord(
                                    "",
                                    String.valueOf(s3Client.getUrl("files.example", objectSummary.getKey())),
                                    String.valueOf(objectSummary.getKey()).substring(objectSummary.getKey().lastIndexOf(".")),
                                    String.valueOf(objectSummary.getKey()).substring(objectSummary.getKey().lastIndexOf("/") + 1),
                                    "private",
                                    objectSummary.getETag(),
                                    "AWSRecords",
                                    objectSummary.getKey(),
                                    objectSummary.getLastModified().getTime());
                            // Add the S3 object only if it is not listed yet
                            for (medicalrecord med : list) {
                                // An object whose ETag equals an id already in the list is not
                                // added again, so a repeated load does not duplicate it.
                                if (med.getId().equals(medicalrecord.getId())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                list.add(medicalrecord);
                            }
                        }
                    }

                }
            } catch (final Exception e) {
                // Toasts on the UI thread, because doInBackground runs off it. onPostExecute still
                // runs and shows whatever was gathered.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChildMedicalRecords.this, "Failed To Fetch Reports", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        /**
         * Runs on the UI thread. It performs the same finishing steps as the branch without a
         * health id: stop refresh, sort, hide the ring, show the empty image if needed, bind.
         */
        protected void onPostExecute(Void result) {
            Log.i("postlist", String.valueOf(list));
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            Collections.sort(list, medicalrecord.DateComparator);
            circularProgressBar.setVisibility(View.GONE);
            if (list.size() == 0) {
                nodocs.setVisibility(View.VISIBLE);
            }
            recyclerView.setAdapter(new MedicalAdapter(list));
        }
    }

    /**
     * Deletes one S3 object by the key passed as urls[0], from the same fixed bucket and endpoint
     * used for listing.
     */
    class DeleteTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(String... urls) {
            try {
                // With no key loaded, no request is sent, and onPostExecute still reports the file
                // as deleted.
                if (KEY != null) {
                    BasicAWSCredentials credentials = new BasicAWSCredentials(KEY, SECRET);
                    AmazonS3Client s3Client = new AmazonS3Client(credentials);
                    s3Client.setEndpoint("https://s3.ap-south-1.amazonaws.com");

                    DeleteObjectRequest request =
                            new DeleteObjectRequest("files.example", urls[0]);
                    s3Client.deleteObject(request);
                }
            } catch (Exception e) {
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a
                // failure shows "Failed To Delete File".
                cancel(false);
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            if (deletingDialog != null) {
                deletingDialog.dismiss();
            }
            Toast.makeText(ChildMedicalRecords.this, "Failed To Delete File", Toast.LENGTH_SHORT).show();
        }

        /**
         * After a successful delete it closes the progress dialog and reloads through the Lottie
         * handler, which lists S3 again without the removed object.
         */
        protected void onPostExecute(Void result) {
            if (deletingDialog != null) {
                deletingDialog.dismiss();
                lottieAnimationView.performClick();
                Toast.makeText(ChildMedicalRecords.this, "File Deleted", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
