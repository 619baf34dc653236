/*
 * Drives the ChildMedicalRecords screen for child "c1" under Robolectric, using the test database
 * that TestData seeds and reads. The tests cover newest-first listing, uploads from the gallery
 * and the camera, refusal with no file, multi-select sharing by health id, delete with
 * confirmation, type change and the access screen, download and share through the FileProvider,
 * and records listed from S3. signIn() runs before each test. Each test then seeds data with
 * put(), starts the screen with start(), clicks through the views, and checks both what is shown
 * and what is stored. row(), text() and chooseOption() keep the layout-dependent lookups in one
 * place.
 */
package com.healthcare.octahealth;

import static com.healthcare.octahealth.TestData.familyMember;
import static com.healthcare.octahealth.TestData.idle;
import static com.healthcare.octahealth.TestData.put;
import static com.healthcare.octahealth.TestData.read;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.skydoves.powerspinner.PowerSpinnerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A child's medical records (ChildMedicalRecords), started with the child's key as "uid". */
@RunWith(RobolectricTestRunner.class)
public class ChildMedicalRecordsTest {
    private static final String CHILD = "c1";
    /**
     * Database path of the child's records: seedRecord writes here, and the upload, share, delete
     * and type-change assertions read back from here.
     */
    private static final String RECORDS = "ChildMedicalRecords/" + CHILD + "/Records";
    private ChildMedicalRecords activity;

    @Before
    public void signIn() {
        FirebaseAuth.getInstance().signIn("u1");
        // The child's name is stored both as the user's family member and under the child's own
        // node. The uploaded filename starts with it, spaces removed ("BabyAnn").
        put("Profiles/u1/Family Members/" + CHILD + "/name", "Baby Ann");
        put("ChildMedicalRecords/" + CHILD + "/name", "Baby Ann");
    }

    @Test
    public void listsTheChildsRecordsNewestFirstAndOpensOne() {
        // The records are seeded oldest first, so the newest-first order asserted below comes from
        // sorting by timestamp and not from insertion order.
        seedRecord("r1", "Old_Report.pdf", 1000L);
        seedRecord("r2", "New_Report.pdf", 2000L);
        start();
        assertEquals("New_Report.pdf", text(row(0), R.id.filename));
        assertEquals("Old_Report.pdf", text(row(1), R.id.filename));
        assertEquals(View.GONE, activity.findViewById(R.id.nodocs).getVisibility());
        row(0).performClick();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(Webview.class.getName(), shown.getComponent().getClassName());
        // Tapping a PDF row opens Webview with the record's url in "pdfurl", the extra Webview
        // loads when no "img" is given.
        assertEquals("https://files.example/r2.pdf", shown.getStringExtra("pdfurl"));
    }

    @Test
    public void uploadsAPrescriptionPickedFromTheGallery() throws Exception {
        deviceStorage();
        // The gallery path runs with storage permission granted up front; the camera test below
        // instead grants its permission only after the refusal.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        Dialog upload = openUploadDialog(R.id.fab_pres);
        assertEquals("Upload Prescription", text(upload.findViewById(R.id.textView92), 0));
        upload.findViewById(R.id.cd).performClick();
        idle();
        // In the source chooser, cardView9 is the gallery option, which starts ACTION_GET_CONTENT
        // for a result; cardView8 is the camera option.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cardView9).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Robolectric.setupContentProvider(PickedFile.class, "picked");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked/scan.pdf")));
        assertEquals(View.VISIBLE, upload.findViewById(R.id.pdfuploaded).getVisibility());
        upload.findViewById(R.id.save).performClick();
        // Saving shows an "Uploading Files" progress dialog until the upload and the database
        // write finish.
        assertEquals("Uploading Files", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        idle();
        assertEquals("File Uploaded", ShadowToast.getTextOfLatestToast());
        Map<?, ?> record = (Map<?, ?>) ((Map<?, ?>) read(RECORDS)).values().iterator().next();
        assertEquals("Doctor Prescription", record.get("filetype"));
        assertEquals(".pdf", record.get("extension"));
        // The name is the child's name without spaces, then the file type without spaces. After
        // that come a two-digit field, a word, a four-digit field, a run of digits and
        // underscores, and the extension.
        assertTrue(((String) record.get("filename")).matches("BabyAnn_DoctorPrescription_\\d\\d_\\w+_\\d{4}_[\\d_]+\\.pdf"));
        assertTrue(record.get("timestamp") instanceof Long);
        // The stored url points at a server on 127.0.0.1. Fetching it below must return
        // PickedFile's exact bytes, proving the file content itself was uploaded.
        assertTrue(((String) record.get("url")).startsWith("http://127.0.0.1:"));
        assertEquals("%PDF-scan", new String(fetch((String) record.get("url"))));
        assertEquals(record.get("filename"), text(row(0), R.id.filename));
        shadowOf(activity).clearNextStartedActivities();
        row(0).performClick();
        // After the upload, the new record opens in Webview with its uploaded url.
        assertEquals(record.get("url"), shadowOf(activity).getNextStartedActivity().getStringExtra("pdfurl"));

        row(0).findViewById(R.id.download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        // Confirming the download hands the record's url to DownloadManager as its first request.
        assertEquals(record.get("url"), shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }

    @Test
    public void uploadsAPhotoFromTheCamera() throws Exception {
        deviceStorage();
        start();
        Dialog upload = openUploadDialog(R.id.fab_lab);
        upload.findViewById(R.id.cd).performClick();
        idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.findViewById(R.id.cardView8).performClick();
        // Without CAMERA permission, the camera option only shows "No permission" and starts
        // nothing. After the grant, the same click starts ACTION_IMAGE_CAPTURE.
        assertEquals("No permission", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chooser.findViewById(R.id.cardView8).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write its photo to a content Uri under the app's FileProvider
        // authority.
        assertEquals("com.healthcare.octahealth.provider", photo.getAuthority());
        // The result carries no data: the activity reads the photo from the Uri it passed in
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        upload.findViewById(R.id.save).performClick();
        idle();
        assertEquals("File Uploaded", ShadowToast.getTextOfLatestToast());
        Map<?, ?> record = (Map<?, ?>) ((Map<?, ?>) read(RECORDS)).values().iterator().next();
        assertEquals("Lab Test Report", record.get("filetype"));
        assertEquals(".jpg", record.get("extension"));
        // A non-empty body proves the captured file reached the server and not just a database
        // entry.
        assertTrue(fetch((String) record.get("url")).length > 0);
    }

    @Test
    public void uploadWithNoFilePickedIsRefused() {
        start();
        // With no records at all, the "nodocs" view shows in place of the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodocs).getVisibility());
        Dialog upload = openUploadDialog(R.id.fab_lab);
        assertEquals("Upload Lab Test Report", text(upload.findViewById(R.id.textView92), 0));
        upload.findViewById(R.id.save).performClick();
        idle();
        assertEquals("No Files", ShadowToast.getTextOfLatestToast());
        // A save with nothing attached toasts "No Files", keeps the dialog open and writes no
        // record.
        assertTrue(upload.isShowing());
        assertNull(read(RECORDS));
    }

    @Test
    public void sharingNeedsASelectionThenGrantsAccessByHealthId() {
        // Timestamps 1000 to 5000 put r5 at position 0 and r1 at position 4.
        for (int i = 1; i <= 5; i++) seedRecord("r" + i, "Report" + i + ".pdf", 1000L * i); // r5 first
        put("Profiles/u2/name", "Bob");
        put("Profiles/u2/healthid", "bob@octa.health");
        familyMember("k2", "Bob", "u2", "true");
        start();
        RecyclerView list = recycler();
        TextView share = activity.findViewById(R.id.textView60);
        // The first click only enters selection mode: the label turns to "Share" and each bound
        // row shows its checkbox. A second click with nothing checked is refused with a toast.
        activity.findViewById(R.id.sharemultiple).performClick();
        assertEquals("Share", share.getText().toString());
        // Fewer than five bound rows shows the list is longer than the screen. So r1 only gets
        // bound after scrolling, and its checkbox must still appear.
        assertTrue(list.getChildCount() > 0 && list.getChildCount() < 5); // more records than fit on the screen
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.checkBox).getVisibility());
        }
        activity.findViewById(R.id.sharemultiple).performClick();
        assertEquals("Select Some Records First", ShadowToast.getTextOfLatestToast());

        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.checkBox).performClick(); // r5
        list.scrollBy(0, 5 * list.getHeight()); // to the end of the list
        View last = list.getLayoutManager().findViewByPosition(4); // r1, scrolled into view
        assertEquals(View.VISIBLE, last.findViewById(R.id.checkBox).getVisibility());
        // r5 scrolled out of view before r1 was checked, so the grant below only reaches both if
        // selection survives view recycling.
        last.findViewById(R.id.checkBox).performClick();
        activity.findViewById(R.id.sharemultiple).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The spinner holds a prompt entry plus one entry per family member; familyMember adds Bob
        // as the only one.
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinner)).getCount()); // the prompt and Bob
        ((TextView) dialog.findViewById(R.id.searchtext)).setText("Bob");
        dialog.findViewById(R.id.search).performClick();
        // The search shows a "Searching" progress dialog, then the search card with the matching
        // profile's health id.
        assertEquals("Searching", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.searchcard).getVisibility());
        assertEquals("bob@octa.health", text(dialog.findViewById(R.id.healthid), 0));
        dialog.findViewById(R.id.access).performClick();
        idle();
        // The button_positive click confirms the grant in the dialog that "access" opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        idle();
        for (int i = 1; i <= 5; i++) {
            // Only the two checked records, r1 and r5, get fileaccess/u2/access set to "true"; r2
            // to r4 stay without it.
            assertEquals("r" + i, i == 1 || i == 5 ? "true" : null, read(RECORDS + "/r" + i + "/fileaccess/u2/access"));
        }
        assertEquals("Access Granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingARecordAsksFirstThenRemovesIt() {
        seedRecord("r1", "Report.pdf", 1000L);
        start();
        chooseOption("Delete");
        // The negative button leaves the record in place. Only the positive one shows "Deleting
        // File", removes it, and empties the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).performClick();
        idle();
        assertNotNull(read(RECORDS + "/r1"));
        chooseOption("Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        assertEquals("Deleting File", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        idle();
        assertNull(read(RECORDS + "/r1"));
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodocs).getVisibility());
        assertEquals(0, recycler().getAdapter().getItemCount());
    }

    @Test
    public void changesARecordsTypeAndOpensItsAccessScreenOnceTheChildHasAHealthId() {
        seedRecord("r1", "Report.pdf", 1000L);
        start();
        PowerSpinnerView type = row(0).findViewById(R.id.spinner);
        // Index 1 of the row's type spinner is "Prescription". Picking it updates both the stored
        // filetype and the row's label.
        type.selectItemByIndex(1);
        idle();
        assertEquals("Prescription", read(RECORDS + "/r1/filetype"));
        assertEquals("Prescription", text(row(0), R.id.filetype));

        row(0).findViewById(R.id.access).performClick();
        idle();
        // Without a health id for the child, the access button only toasts. Once "healthid" is
        // stored, the same click opens DocumentAccess with the record id, the child key, "Records"
        // and "childrecord" set to "yes".
        assertEquals("Create a health id for sharing records", ShadowToast.getTextOfLatestToast());
        put("ChildMedicalRecords/" + CHILD + "/healthid", "ann@octa.health");
        row(0).findViewById(R.id.access).performClick();
        idle();
        Intent access = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentAccess.class.getName(), access.getComponent().getClassName());
        assertEquals("r1", access.getStringExtra("recordid"));
        assertEquals(CHILD, access.getStringExtra("key"));
        assertEquals("Records", access.getStringExtra("recordtype"));
        assertEquals("yes", access.getStringExtra("childrecord"));
    }

    @Test
    public void downloadsARecordThenSharesItThroughTheFileProvider() throws Exception {
        deviceStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        seedRecord("r1", "Report.pdf", 1000L);
        start();
        row(0).findViewById(R.id.download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Downloading", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("https://files.example/r1.pdf", shadowOf(request).getUri().toString());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Report.pdf");
        // The destination is Report.pdf in the public Downloads folder. Canonical paths are
        // compared because the request and Environment may spell the same folder differently.
        assertEquals(saved.getCanonicalPath(), new File(shadowOf(request).getDestination().getPath()).getCanonicalPath());
        // The test writes the file itself and broadcasts completion as DownloadManager would. The
        // activity answers with a toast and starts no screen.
        Files.write(saved.toPath(), "%PDF".getBytes());
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertEquals("File Downloaded in Downloads folder", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        row(0).findViewById(R.id.share).performClick();
        // Sharing starts a chooser around a send intent of type application/pdf. Its stream Uri
        // maps Downloads/Report.pdf through the FileProvider's "downloads" root.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        assertEquals(Uri.parse("content://com.healthcare.octahealth.provider/downloads/Report.pdf"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Before Android 10 the app's downloads are in "Octahealth Downloads" on external storage.
        File older = new File(Environment.getExternalStorageDirectory(), "Octahealth Downloads/Report.pdf");
        older.getParentFile().mkdirs();
        Files.write(older.toPath(), "%PDF".getBytes());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static, so it is lowered to P for this one click and restored in the finally
        // block before any other code reads it. The share must then use the "octahealth_downloads"
        // root.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            row(0).findViewById(R.id.share).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.healthcare.octahealth.provider/octahealth_downloads/Report.pdf"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    @Config(shadows = FakeS3.class, instrumentedPackages = "com.amazonaws.services.s3")
    public void deletesAnS3RecordThroughItsRegionsEndpointAndReportsAFailure() {
        // FakeS3 shadows classes in com.amazonaws.services.s3, as the Config above sets. Its
        // static state is reset so objects and the down flag left by another test do not leak in.
        FakeS3.reset();
        // The object key is the child's health id, a slash, and the file name; the row lists it as
        // "Scan.pdf".
        FakeS3.objects.put("ann@octa.health/Scan.pdf", "etag1");
        // The S3 credentials are read from ExtraInfo in the database.
        put("ExtraInfo/AWSKEY", "key");
        put("ExtraInfo/AWSSECRET", "secret");
        put("ChildMedicalRecords/" + CHILD + "/healthid", "ann@octa.health");
        // Running AsyncTask work inline on the calling thread makes the S3 listing and deletion
        // finish within start() and idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        assertEquals("Scan.pdf", text(row(0), R.id.filename));

        // While the store is down, deleting toasts "Failed To Delete File", dismisses the progress
        // dialog and keeps the row. Once it is up again, the object is removed and "nodocs" shows.
        FakeS3.down = true;
        chooseOption("Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        idle();
        assertEquals("Failed To Delete File", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // "Deleting File"
        assertEquals("Scan.pdf", text(row(0), R.id.filename));

        FakeS3.down = false;
        chooseOption("Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        idle();
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(FakeS3.objects.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodocs).getVisibility());
    }

    @Test
    public void aFailedS3ListingIsReportedAndTheDatabaseRecordsStillShow() throws Exception {
        put("ExtraInfo/AWSKEY", "key");
        put("ExtraInfo/AWSSECRET", "secret");
        put("ChildMedicalRecords/" + CHILD + "/healthid", "ann@octa.health");
        seedRecord("r1", "Report.pdf", 1000L);
        int closedPort;
        // Binding to port 0 and closing the socket right away gives a local port with nothing
        // listening, so each proxied connection is refused at once.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Synchronized because the S3 client may ask the selector from more than one thread.
        List<URI> asked = Collections.synchronizedList(new ArrayList<>());
        ProxySelector before = ProxySelector.getDefault();
        // No network here: every connection goes to a closed local port instead of a real host.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            start();
        } finally {
            ProxySelector.setDefault(before);
        }
        // The first request goes to the ap-south-1 regional S3 endpoint.
        assertEquals("s3.ap-south-1.amazonaws.com", asked.get(0).getHost());
        // A failed listing toasts "Failed To Fetch Reports", still shows the database record and
        // hides the progress bar.
        assertEquals("Failed To Fetch Reports", ShadowToast.getTextOfLatestToast());
        assertEquals("Report.pdf", text(row(0), R.id.filename));
        assertEquals(View.GONE, activity.findViewById(R.id.circularProgressBar).getVisibility());
    }

    /** A gallery app's document: one PDF named scan.pdf. */
    public static class PickedFile extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "application/pdf"; }
        /**
         * Answers every query with one row that has only a DISPLAY_NAME of "scan.pdf"; that is
         * where the upload takes the file's name and extension from.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{"scan.pdf"});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Each call writes "%PDF-scan" to a new temp file and returns it read-only. The
                // upload test compares the uploaded content with exactly these bytes.
                File f = File.createTempFile("scan", ".pdf");
                Files.write(f.toPath(), "%PDF-scan".getBytes());
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        /**
         * The write operations do nothing, since the upload path only reads the picked document.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The bytes a GET of url answers with. */
    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private void start() {
        // "uid" carries the child's key, "c1", which the screen uses to find
        // ChildMedicalRecords/c1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildMedicalRecords.class).putExtra("uid", CHILD);
        activity = Robolectric.buildActivity(ChildMedicalRecords.class, intent).setup().get();
        idle();
    }

    /**
     * As on a device, one external storage holds the public folders and the app's own; the same
     * folder in each test, as FileProvider keeps the roots it first read for the whole run.
     */
    private static void deviceStorage() {
        // Resolved against the working directory and made absolute, so each test that calls this
        // gets the same folder.
        java.nio.file.Path storage = new File("target/external-storage").getAbsoluteFile().toPath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    private Dialog openUploadDialog(int item) {
        // fab_pres and fab_lab are items inside the fab1 menu; the one clicked sets the upload
        // dialog's title and the record's filetype.
        activity.findViewById(R.id.fab1).findViewById(item).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private void chooseOption(String option) {
        row(0).findViewById(R.id.options).performClick();
        idle();
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 is "View" and any other name picks position 1, so chooseOption("Delete")
        // clicks the second entry.
        options.getListView().performItemClick(null, option.equals("View") ? 0 : 1, 0);
        idle();
    }

    private RecyclerView recycler() {
        return activity.findViewById(R.id.medicalrecords);
    }

    private View row(int position) {
        RecyclerView list = recycler();
        // Measuring and laying out at 1080 by 1920 before each lookup makes the RecyclerView bind
        // rows. findViewByPosition returns null for a position that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View view, int id) {
        // An id of 0 means the view passed in is itself the TextView.
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }

    private static void seedRecord(String id, String filename, long timestamp) {
        Map<String, Object> record = new HashMap<>();
        record.put("filetype", "Lab Test Report");
        record.put("url", "https://files.example/" + id + ".pdf");
        record.put("extension", ".pdf");
        record.put("filename", filename);
        record.put("timestamp", timestamp);
        put(RECORDS + "/" + id, record);
    }

}
