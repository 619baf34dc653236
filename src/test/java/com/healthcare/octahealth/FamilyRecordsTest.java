/*
 * Tests the screen that lists records other people have shared with the signed-in user u1. Data is
 * seeded under Profiles/<uid> or ChildMedicalRecords/<id> with TestData.put, and a record counts
 * as shared with u1 when its fileaccess/u1/access is "true". Each test reaches the list in one of
 * three ways: searching a health id and pressing access, picking a verified family member in the
 * spinner, or passing the owner's uid as an extra. It then waits for the list with records(). One
 * test installs FakeS3, so S3 objects are listed alongside database records.
 */
package com.healthcare.octahealth;

import static com.healthcare.octahealth.TestData.familyMember;
import static com.healthcare.octahealth.TestData.idle;
import static com.healthcare.octahealth.TestData.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Records shared with me (FamilyRecords). ExtraInfo (the S3 keys) is left unset, as the
 * S3 listing would go to a real host: the S3 task then adds nothing and the list shows at once.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyRecordsTest {

    /** A record as ChildMedicalRecords writes it; shared with sharedWith (or nobody when null). */
    private static Map<String, Object> record(String filename, String sharedWith) {
        Map<String, Object> r = new HashMap<>();
        r.put("filetype", "Prescription");
        r.put("url", "file:///records/" + filename);
        r.put("extension", ".pdf");
        r.put("filename", filename);
        r.put("access", "private");
        r.put("timestamp", 1700000000000L);
        // Passing u1 gives fileaccess/u1/access = "true", the shape put2 builds; passing u9 gives
        // a record u1 must not see.
        if (sharedWith != null) put2(r, "fileaccess", sharedWith, "access", "true");
        return r;
    }

    /**
     * Builds m[k1] = {k2: {k3: v}}, for example fileaccess → u1 → access → "true"; any earlier
     * value under k1 is replaced.
     */
    private static void put2(Map<String, Object> m, String k1, String k2, String k3, Object v) {
        Map<String, Object> leaf = new HashMap<>();
        leaf.put(k3, v);
        Map<String, Object> mid = new HashMap<>();
        mid.put(k2, leaf);
        m.put(k1, mid);
    }

    /** Gives owner (a Profiles or ChildMedicalRecords path) a health id, a record shared with u1 and one not. */
    private static void seedOwner(String owner, String healthid, String name) {
        // r1 is shared with u1 and r2 with u9, so a correct listing for u1 holds exactly one
        // record, shared.pdf.
        put(owner + "/name", name);
        put(owner + "/healthid", healthid);
        put(owner + "/Records/r1", record("shared.pdf", "u1"));
        put(owner + "/Records/r2", record("private.pdf", "u9"));
    }

    private static FamilyRecords open(Intent intent) {
        // Signing in before setup() means the screen already sees u1 when it starts up.
        FirebaseAuth.getInstance().signIn("u1");
        FamilyRecords activity = Robolectric.buildActivity(FamilyRecords.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void search(FamilyRecords a, String text) {
        ((TextView) a.findViewById(R.id.searchtext)).setText(text);
        // The search text is read only when the search view is clicked, and idle() then lets the
        // lookup's result arrive.
        a.findViewById(R.id.search).performClick();
        idle();
    }

    /** Waits (bounded) for the S3 task to finish and the list to be set, then lays it out. */
    private static RecyclerView records(FamilyRecords a) throws InterruptedException {
        RecyclerView list = a.findViewById(R.id.familyrecordsrecyview);
        // Up to 200 rounds of a 10 ms sleep plus idle(), about two seconds, because the list is
        // set only after background work that idling the main looper alone may not finish. The
        // loop ends early once an adapter is set.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull("the shared records list was never set", list.getAdapter());
        // A further 100 ms of looper time lets the rows lay out and any toast be posted before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(ShadowToast.getTextOfLatestToast()); // no "Failed To Fetch Records"
        return list;
    }

    private static String firstFilename(RecyclerView list) {
        // Returns null when row 0 is not laid out, which is why callers go through records()
        // first.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return ((TextView) holder.itemView.findViewById(R.id.filename)).getText().toString();
    }

    @Test
    public void searchByHealthIdShowsOnlyRecordsSharedWithMe() throws Exception {
        seedOwner("Profiles/u2", "asha1234@octa.health", "Asha");
        FamilyRecords a = open(new Intent());

        search(a, "Asha1234");
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchcard).getVisibility());
        assertEquals("Asha", ((TextView) a.findViewById(R.id.name)).getText().toString());
        assertEquals("asha1234@octa.health", ((TextView) a.findViewById(R.id.healthid)).getText().toString());

        a.findViewById(R.id.access).performClick();
        idle();
        RecyclerView list = records(a);
        // Only r1 is shared with u1, so the list has one item.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("shared.pdf", firstFilename(list));
    }

    @Test
    public void healthIdMadeInOctaCardSetupIsFound() {
        // u2 creates the health id through OctaCardSetup; later u1 finds it with a lowercase
        // search, although it was typed as Ravi.K9.
        FirebaseAuth.getInstance().signIn("u2");
        put("Profiles/u2/name", "Ravi");
        put("Profiles/u2/phone", "+919811111111");
        OctaCardSetup card = Robolectric.buildActivity(OctaCardSetup.class).setup().get();
        idle();
        ((TextView) card.findViewById(R.id.username)).setText("Ravi.K9");
        card.findViewById(R.id.checkavailability).performClick();
        idle();
        card.findViewById(R.id.checkavailability).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).performClick();
        idle();

        FamilyRecords a = open(new Intent());
        search(a, "ravi.k9");
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchcard).getVisibility());
        assertEquals("Ravi", ((TextView) a.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void emptyOrUnknownHealthIdFindsNobody() {
        FamilyRecords a = open(new Intent());

        // Empty text sets "Enter Health Id" on the input layout and opens no dialog.
        search(a, "");
        assertEquals("Enter Health Id", String.valueOf(((TextInputLayout) a.findViewById(R.id.textField2)).getError()));
        assertNull(ShadowDialog.getLatestDialog());

        // An unknown id opens the "No user exists" dialog; confirming it leaves the search card
        // hidden.
        search(a, "nobody99");
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(none.isShowing());
        assertEquals("No user exists", String.valueOf(shadowOf(none).getTitle()));
        none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.searchcard).getVisibility());
    }

    @Test
    public void childHealthIdWithNothingSharedShowsNothing() throws Exception {
        put("ChildMedicalRecords/c1/name", "Kid");
        put("ChildMedicalRecords/c1/healthid", "kid12345@octa.health");
        // The child's only record is shared with u9, so the list is set but empty, and the nothing
        // view shows.
        put("ChildMedicalRecords/c1/Records/r1", record("private.pdf", "u9"));
        FamilyRecords a = open(new Intent());

        search(a, "kid12345");
        assertEquals("Kid", ((TextView) a.findViewById(R.id.name)).getText().toString());
        a.findViewById(R.id.access).performClick();
        idle();
        assertEquals(0, records(a).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.nothing).getVisibility());
    }

    @Test
    public void onlyTheRecordsShownLastAreFollowedWhileTheScreenIsOpen() throws Exception {
        seedOwner("Profiles/u2", "asha1234@octa.health", "Asha");
        seedOwner("Profiles/u3", "ravi1234@octa.health", "Ravi");
        familyMember("k1", "Ravi", "u3", "true");
        // Runs AsyncTasks inline on the calling thread, so the S3 step finishes during the same
        // idle() instead of on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FirebaseAuth.getInstance().signIn("u1");
        ActivityController<FamilyRecords> screen = Robolectric.buildActivity(FamilyRecords.class, new Intent()).setup();
        FamilyRecords a = screen.get();
        idle();
        search(a, "asha1234");
        a.findViewById(R.id.access).performClick();
        idle();
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(1); // then Ravi's records
        idle();
        RecyclerView list = records(a);
        // Asha shares another record after the switch; the count stays 1, Ravi's shared.pdf, so
        // Asha's records are no longer followed.
        put("Profiles/u2/Records/r3", record("new.pdf", "u1")); // Asha shares one more
        assertEquals(1, list.getAdapter().getItemCount());

        // Entries logged under the tag "prelist" serve as a fetch count. A record added for Ravi
        // after destroy must add none, so nothing is followed once the screen is gone.
        int fetches = ShadowLog.getLogsForTag("prelist").size();
        screen.pause().stop().destroy();
        put("Profiles/u3/Records/r3", record("later.pdf", "u1"));
        assertEquals(fetches, ShadowLog.getLogsForTag("prelist").size());
    }

    @Test
    @Config(shadows = FakeS3.class, instrumentedPackages = "com.amazonaws.services.s3")
    public void anS3RecordSharedWithMeIsListedWithTheOthers() throws Exception {
        seedOwner("Profiles/u2", "asha1234@octa.health", "Asha");
        // AWSRecords are keyed by ETag: etag1 is shared with u1 and etag2 is not, so of the two S3
        // objects only Scan.pdf joins the list.
        put("Profiles/u2/AWSRecords/etag1/fileaccess/u1/access", "true");
        // With these keys set, the S3 listing runs at all; without them, as in the other tests,
        // the S3 task adds nothing.
        put("ExtraInfo/AWSKEY", "key");
        put("ExtraInfo/AWSSECRET", "secret");
        FakeS3.reset();
        // Object keys start with the owner's health id and a slash, the prefix FakeS3 matches
        // against the request.
        FakeS3.objects.put("asha1234@octa.health/Scan.pdf", "etag1");
        FakeS3.objects.put("asha1234@octa.health/Private.pdf", "etag2");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // The uid extra opens u2's shared records directly, without a search; the database record
        // is expected first and the S3 one second.
        RecyclerView list = records(open(new Intent().putExtra("uid", "u2")));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("shared.pdf", firstFilename(list));
        assertEquals("Scan.pdf", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.filename)).getText().toString());
    }

    @Test
    public void familyMemberSpinnerAndUidExtraListSharedRecords() throws Exception {
        seedOwner("Profiles/u2", "asha1234@octa.health", "Asha");
        put("Profiles/u3/name", "Ravi");
        familyMember("k1", "Asha", "u2", "true");
        // k2 is passed "false" where k1 has "true", so only Asha appears in the spinner after the
        // prompt.
        familyMember("k2", "Ravi", "u3", "false");

        FamilyRecords a = open(new Intent());
        Spinner spinner = a.findViewById(R.id.spinner);
        assertEquals(2, spinner.getAdapter().getCount()); // the prompt and the one verified member
        assertEquals(2, spinner.getCount()); // the spinner shows the member too
        assertEquals("Asha", spinner.getAdapter().getItem(1));
        spinner.setSelection(1);
        idle();
        RecyclerView list = records(a);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("shared.pdf", firstFilename(list));

        // Opening the screen with uid u2 as an extra gives the same single shared record as
        // choosing Asha in the spinner.
        FamilyRecords b = open(new Intent().putExtra("uid", "u2"));
        list = records(b);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("shared.pdf", firstFilename(list));
    }
}
