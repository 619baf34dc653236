package com.healthcare.octahealth;

import static com.healthcare.octahealth.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: Home's dashboard (FamilyHealthHub): the slider and the tiles. */
@RunWith(RobolectricTestRunner.class)
public class FamilyHealthHubTest {
    private final Home home = Robolectric.buildActivity(Home.class).setup().get();

    private Intent next() {
        idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void slidesOpenConsultancyAndPharmacyOffers() {
        idle();
        ViewGroup pager = (ViewGroup) ((ViewGroup) home.findViewById(R.id.slider_view)).getChildAt(0);
        pager.getChildAt(0).performClick();
        assertEquals(Consultancy.class.getName(), next().getComponent().getClassName());
        pager.getChildAt(1).performClick();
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
        int[][] tabs = {{R.id.healthplans, R.id.plans}, {R.id.healthtracker, R.id.tracker}, {R.id.octastore, R.id.store}};
        for (int[] tab : tabs) {
            home.findViewById(tab[0]).performClick();
            assertNull(next());
            assertEquals(tab[1], nav.getSelectedItemId());
        }
    }
}
