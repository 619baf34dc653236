/*
 * Drives the Congratulations screen under Robolectric: each test builds it from an Intent, reads
 * the message TextView and checks that one way of leaving finishes it. The "coins" extra is passed
 * as a String, and when it is absent the message reads 10 coins.
 */
package com.healthcare.octahealth;

import static com.healthcare.octahealth.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reward screen. */
@RunWith(RobolectricTestRunner.class)
public class CongratulationsTest {
    /**
     * setup() takes the activity through create, start and resume, so its views exist before
     * findViewById is called.
     */
    private Congratulations open(Intent intent) {
        return Robolectric.buildActivity(Congratulations.class, intent).setup().get();
    }

    private static String shown(Congratulations screen) {
        return ((TextView) screen.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void showsEarnedCoinsAndReturnCloses() {
        Congratulations screen = open(new Intent(RuntimeEnvironment.getApplication(), Congratulations.class)
                .putExtra("coins", "25"));
        assertEquals("Congratulations! You have earned 25 Octa Coins.", shown(screen));
        // The view with id invite is the one that closes this screen; isFinishing() turns true
        // once finish() has been called.
        screen.findViewById(R.id.invite).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutCoinsShowsTenAndBackCloses() {
        Congratulations screen = open(new Intent(RuntimeEnvironment.getApplication(), Congratulations.class));
        assertEquals("Congratulations! You have earned 10 Octa Coins.", shown(screen));
        // Back goes through the OnBackPressedDispatcher, and idle() runs before the check.
        screen.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(screen.isFinishing());
    }
}
