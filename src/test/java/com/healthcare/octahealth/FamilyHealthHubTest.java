/*
 * Builds Home and exercises its dashboard: the image slider's pages and the shortcut tiles.
 * TestData.drag simulates slide taps and swipes as touch gestures at fractions of the pager's
 * size, and each resulting start is read from the shadow activity after idling. Four tiles start
 * listing screens, and three switch the bottom navigation tab without starting anything.
 */
package com.healthcare.octahealth;

import static com.healthcare.octahealth.TestData.drag;
import static com.healthcare.octahealth.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Home's dashboard (FamilyHealthHub): the slider and the tiles. */
@RunWith(RobolectricTestRunner.class)
public class FamilyHealthHubTest {
    /**
     * A field initializer, so JUnit's new instance per test method gives each test a fresh Home.
     */
    private final Home home = Robolectric.buildActivity(Home.class).setup().get();

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only starts made
     * since the last call, or null if there were none.
     */
    private Intent next() {
        idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void slidesOpenConsultancyAndPharmacyOffers() {
        idle();
        // The ViewPager is the first child of the slider view, and the gestures are aimed at it.
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.slider_view)).getChildAt(0);
        drag(home, pager, 0.5f, 0.5f); // a finger tap on slide 0
        assertEquals(Consultancy.class.getName(), next().getComponent().getClassName());
        drag(home, pager, 0.9f, 0.1f); // a swipe to slide 1, then a tap
        assertEquals(1, pager.getCurrentItem());
        // Advancing the looper by a second lets the page scroll finish, so the next tap lands on
        // slide 1 rather than on a moving page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the slide settles
        drag(home, pager, 0.5f, 0.5f);
        Intent offers = next();
        assertEquals(ViewOffers.class.getName(), offers.getComponent().getClassName());
        assertEquals("pharmacy", offers.getStringExtra("class"));
    }

    @Test
    public void tilesOpenListingsOrSwitchHomeTab() {
        int[] tiles = {R.id.doctorsnear, R.id.hospitalsnear, R.id.labsnear, R.id.pharmaciesnear};
        Class<?>[] screens = {Doctors.class, Hospitals.class, Laboratories.class, Pharmacies.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        BottomNavigationView nav = home.findViewById(R.id.bottomNavigationView);
        // Each pair is a tile id and the bottom navigation item it should select; assertNull
        // confirms no activity was started.
        int[][] tabs = {{R.id.healthplans, R.id.plans}, {R.id.healthtracker, R.id.tracker}, {R.id.octastore, R.id.store}};
        for (int[] tab : tabs) {
            home.findViewById(tab[0]).performClick();
            assertNull(next());
            assertEquals(tab[1], nav.getSelectedItemId());
        }
    }
}
