package com.healthcare.octahealth;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.healthcare.octahealth.NavigationFragment.ArticlesAndVideos;
import com.healthcare.octahealth.NavigationFragment.FamilyHealthHub;

/**
 * Main screen: the bottom navigation switches the fragment shown in the container. The hub is
 * shown first. A "tab" extra ("articles", "store" or "health") selects that tab on opening; other
 * values leave the hub.
 */
public class Home extends AppCompatActivity {

    BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        bottomNavigationView = findViewById(R.id.bottomNavigationView);

        // Only on a fresh start. After recreation the fragment manager restores the shown
        // fragment, and replacing it would reset that tab's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new FamilyHealthHub()).commit();
        }

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment fragment = null;
                if (item.getItemId() == R.id.home) {
                    fragment = new FamilyHealthHub();
                } else if (item.getItemId() == R.id.articles) {
                    fragment = new ArticlesAndVideos();
                }
                // Plans, tracker and store have no fragment here: the item is selected and the
                // current fragment stays.
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }
                // Returning true keeps the item highlighted even when no fragment was swapped in.
                return true;
            }
        });

        // Read after the listener is set, so "articles" also swaps in its fragment; "store" and
        // "health" only move the highlight. Any other value leaves the hub.
        String tab = getIntent().getStringExtra("tab");
        if (tab != null) {
            if (tab.equals("articles")) {
                bottomNavigationView.setSelectedItemId(R.id.articles);
            } else if (tab.equals("store")) {
                bottomNavigationView.setSelectedItemId(R.id.store);
            } else if (tab.equals("health")) {
                bottomNavigationView.setSelectedItemId(R.id.tracker);
            }
        }
    }
}
