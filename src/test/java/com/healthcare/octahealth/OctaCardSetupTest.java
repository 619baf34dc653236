/*
 * Exercises the health id card screen. A profile for u1 with a name and a phone is seeded and the
 * screen opened, then the username is driven through the check-availability button. That button is
 * expected to turn into "Proceed" for a free name and then lead to a WhatsApp alerts dialog. Tests
 * check the health id and alerts setting written under Profiles/u1, the card's views and the
 * hand-off to InviteFamilyMembers. They also check the error texts for empty and short names and
 * the "Username Already Taken" dialog for names held by another profile or a child record.
 */
package com.healthcare.octahealth;

import static com.healthcare.octahealth.TestData.idle;
import static com.healthcare.octahealth.TestData.put;
import static com.healthcare.octahealth.TestData.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The health id card (OctaCardSetup), and the username rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class OctaCardSetupTest {

    /** Signs in u1 (a profile with a name and a phone) and opens the screen. */
    private static OctaCardSetup open() {
        FirebaseAuth.getInstance().signIn("u1");
        Map<String, Object> me = new HashMap<>();
        me.put("name", "Meera Iyer");
        me.put("phone", "+919812345678");
        // setValue replaces the whole Profiles/u1 node, while data other tests seed under
        // different paths before opening is left in place.
        put("Profiles/u1", me);
        OctaCardSetup activity = Robolectric.buildActivity(OctaCardSetup.class).setup().get();
        idle();
        return activity;
    }

    private static TextView text(OctaCardSetup a, int id) {
        // The target type is inferred, so this also serves for button views.
        return a.findViewById(id);
    }

    /** Checks the username shown, and (when free) proceeds and answers the WhatsApp question. */
    private static void checkAndAnswer(OctaCardSetup a, int answer) {
        // The first click runs the availability check, and the button is expected to read
        // "Proceed"; the second click moves on to the alerts question.
        text(a, R.id.checkavailability).performClick();
        idle();
        assertEquals("Proceed", text(a, R.id.checkavailability).getText().toString());
        text(a, R.id.checkavailability).performClick();
        idle();
        Dialog alerts = ShadowDialog.getLatestDialog();
        assertEquals("Whatsapp Alerts", ((TextView) alerts.findViewById(R.id.textView_title)).getText().toString());
        // answer is the dialog button's id: the positive button turns alerts on, the negative one
        // turns them off.
        alerts.findViewById(answer).performClick();
        idle();
        // idle() runs only tasks that are already due, so the looper clock has to be advanced past
        // the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900)); // the card turns in after 800 ms
    }

    /** Whether a shown TextView under root reads text. */
    private static boolean shows(View root, String text) {
        // isShown() is true only when this view and all its ancestors are visible, so hidden text
        // does not count as shown.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void prefilledUsernameWithAlertsOnMakesTheCard() {
        OctaCardSetup a = open();
        // The expected value is the seeded phone +919812345678 without its leading +91.
        assertEquals("9812345678", text(a, R.id.username).getText().toString()); // prefilled from the phone

        checkAndAnswer(a, R.id.button_positive); // the user's own profile holds that phone: still free

        // The health id is the username followed by "@octa.health".
        assertEquals("9812345678@octa.health", read("Profiles/u1/healthid"));
        assertEquals("on", read("Profiles/u1/whatsappalerts"));
        // After the card turns in, the form container is expected to be gone and the card
        // container visible.
        assertEquals(View.GONE, a.findViewById(R.id.cons1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cons2).getVisibility());
        assertEquals("Meera Iyer", text(a, R.id.name).getText().toString());
        assertEquals("9812345678@octa.health", text(a, R.id.octaid).getText().toString());

        a.findViewById(R.id.continuee).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(InviteFamilyMembers.class.getName(), next.getComponent().getClassName());
        // The extra is expected as the string "true", not a boolean.
        assertEquals("true", next.getStringExtra("newhealthid"));
    }

    @Test
    public void sixLetterUsernameWithAlertsOff() {
        OctaCardSetup a = open();
        // Six characters, the minimum length the next test shows is enforced.
        text(a, R.id.username).setText("ravi01");
        checkAndAnswer(a, R.id.button_negative);

        assertEquals("ravi01@octa.health", read("Profiles/u1/healthid"));
        assertEquals("off", read("Profiles/u1/whatsappalerts"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cons2).getVisibility());
        assertEquals("ravi01@octa.health", text(a, R.id.octaid).getText().toString());
    }

    @Test
    public void emptyAndShortUsernamesAreRefusedUnchecked() {
        OctaCardSetup a = open();
        TextInputLayout layout = a.findViewById(R.id.textField2);
        TextView check = text(a, R.id.checkavailability);

        text(a, R.id.username).setText("");
        check.performClick();
        idle();
        // getError returns a CharSequence, so it is turned into a String before comparing.
        assertEquals("Enter a username", String.valueOf(layout.getError()));

        // Five characters, one fewer than the minimum.
        text(a, R.id.username).setText("abc12");
        check.performClick();
        idle();
        assertEquals("Username must be minimum of 6 length", String.valueOf(layout.getError()));

        assertNull(ShadowDialog.getLatestDialog()); // no availability check was started
        assertEquals("Check Availability", check.getText().toString());
        assertNull(read("Profiles/u1/healthid"));
    }

    @Test
    public void nameTakenInProfilesOrChildRecordsIsRefused() {
        put("Profiles/u2/phone", "+919812345678");            // another profile holds the prefilled phone
        put("Profiles/u3/healthid", "takenname@octa.health"); // a profile without a phone: its health id
        put("ChildMedicalRecords/c1/healthid", "kidname01@octa.health");
        OctaCardSetup a = open();
        TextView check = text(a, R.id.checkavailability);

        // null keeps the prefilled phone username that u2 holds; "TakenName" differs only in case
        // from the stored "takenname", so the check is expected to ignore case; "kidname01" exists
        // only in ChildMedicalRecords.
        for (String name : new String[] {null, "TakenName", "kidname01"}) {
            if (name != null) text(a, R.id.username).setText(name);
            check.performClick();
            idle();

            // The cast throws if the latest dialog is not an AlertDialog.
            AlertDialog taken = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(name, taken.isShowing());
            assertTrue(name, shows(taken.getWindow().getDecorView(), "Username Already Taken"));
            TextView okay = taken.getButton(AlertDialog.BUTTON_POSITIVE);
            assertEquals("OKAY", okay.getText().toString());
            okay.performClick();
            idle();
            assertFalse(name, taken.isShowing());
            // Dismissing is expected to clear the username and reset the button, so each later
            // pass sets its own name before checking.
            assertEquals("", text(a, R.id.username).getText().toString());
            assertEquals("Check Availability", check.getText().toString());
        }
        // None of the three taken names may lead to a health id being written.
        assertNull(read("Profiles/u1/healthid"));
    }
}
