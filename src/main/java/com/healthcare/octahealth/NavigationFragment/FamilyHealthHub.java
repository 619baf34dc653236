/*
 * Builds the home hub screen: onCreateView inflates the layout, wires a two-image banner slider
 * and seven shortcut tiles, and returns the view. Banner taps are routed by slide position to a
 * consultation screen or a pharmacy offers screen. Three tiles switch the host activity's bottom
 * navigation tab instead of opening a screen, and the other four start a listing activity followed
 * by a left-to-right transition. Every handler goes through getActivity(), so each assumes the
 * fragment is still attached when it runs.
 */
package com.healthcare.octahealth.NavigationFragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.healthcare.octahealth.Consultancy;
import com.healthcare.octahealth.Doctors;
import com.healthcare.octahealth.Hospitals;
import com.healthcare.octahealth.Laboratories;
import com.healthcare.octahealth.Pharmacies;
import com.healthcare.octahealth.R;
import com.healthcare.octahealth.ViewOffers;
import com.opensooq.pluto.PlutoIndicator;
import com.opensooq.pluto.PlutoView;
import com.opensooq.pluto.base.PlutoAdapter;
import com.opensooq.pluto.base.PlutoViewHolder;

import java.util.ArrayList;

import maes.tech.intentanim.CustomIntent;

public class FamilyHealthHub extends Fragment {
    /**
     * Tile containers looked up by id in onCreateView; each of the seven gets exactly one click
     * listener there.
     */
    ConstraintLayout labsnear,pharmaciesnear,doctors,hospitals,healthtracker,healthplans,octastore;
    PlutoView slider;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_family_health_hub,container,false);
        labsnear = view.findViewById(R.id.labsnear);
        pharmaciesnear = view.findViewById(R.id.pharmaciesnear);
        doctors = view.findViewById(R.id.doctorsnear);
        hospitals = view.findViewById(R.id.hospitalsnear);
        healthplans = view.findViewById(R.id.healthplans);
        octastore = view.findViewById(R.id.octastore);
        healthtracker = view.findViewById(R.id.healthtracker);
        slider = view.findViewById(R.id.slider_view);
        // Slide order fixes slide positions: index 0 is the consultation image and index 1 the
        // pharmacy image, matching the branches of the click listener below, so reordering or
        // adding images means changing those branches too.
        ArrayList<Drawable> arrayList = new ArrayList<Drawable>();
        arrayList.add(ContextCompat.getDrawable(getActivity(), R.drawable.doctorconsultation));
        arrayList.add(ContextCompat.getDrawable(getActivity(), R.drawable.pharmacyfragment));

        SliderAdapter adapter = new SliderAdapter(arrayList);
        adapter.setOnItemClickListener((item, position) -> {
            // Positions other than 0 and 1 fall through with no action.
            if (position==0){
                startActivity(new Intent(getActivity(), Consultancy.class));
                // The transition call comes right after startActivity so it applies to the screen
                // just launched.
                CustomIntent.customType(getActivity(),"left-to-right");
            }
            else if (position==1){
                Intent intent = new Intent(getActivity(), ViewOffers.class);
                // ViewOffers receives the "class" extra set to "pharmacy"; this key and value must
                // match what that activity reads.
                intent.putExtra("class","pharmacy");
                startActivity(intent);
                CustomIntent.customType(getActivity(),"left-to-right");
            }
        });
        // The fragment's lifecycle is handed to the slider along with the adapter; the custom
        // indicator is attached only after create, and the numbers here and in setDuration are
        // passed through as given.
        slider.create(adapter, 2000,getLifecycle());
        PlutoIndicator indicator = view.findViewById(R.id.indicator);
        slider.setCustomIndicator(indicator);
        slider.setDuration(5000);
        healthplans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bottom navigation lives in the host activity's layout, not this fragment's,
                // so it is found through getActivity(); selecting the plans item makes the host
                // respond as if that tab had been tapped.
                BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.bottomNavigationView);
                bottomNavigationView.setSelectedItemId(R.id.plans);
            }
        });
        healthtracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same route as the plans tile, selecting the tracker tab.
                BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.bottomNavigationView);
                bottomNavigationView.setSelectedItemId(R.id.tracker);
            }
        });
        octastore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same route again, selecting the store tab.
                BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.bottomNavigationView);
                bottomNavigationView.setSelectedItemId(R.id.store);
            }
        });
        pharmaciesnear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the pharmacies listing with the same left-to-right transition used by
                // every launch in this fragment.
                startActivity(new Intent(getActivity(), Pharmacies.class));
                CustomIntent.customType(getActivity(),"left-to-right");
            }
        });
        doctors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), Doctors.class));
                CustomIntent.customType(getActivity(),"left-to-right");
            }
        });
        hospitals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), Hospitals.class));
                CustomIntent.customType(getActivity(),"left-to-right");
            }
        });
        labsnear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), Laboratories.class));
                CustomIntent.customType(getActivity(),"left-to-right");

            }
        });

        return view;
    }
    /**
     * Feeds the drawable list to the slider; the base class keeps the items and gets a holder for
     * each slide from getViewHolder, each built from the slideritem layout.
     */
    public class SliderAdapter extends PlutoAdapter<Drawable, SliderAdapter.SlideViewHolder> {

        public SliderAdapter(ArrayList<Drawable> mSliderItems) {
            super(mSliderItems);
        }
        @Override
        public SlideViewHolder getViewHolder(ViewGroup view, int viewType) {
            return new SlideViewHolder(view, R.layout.slideritem);
        }
        public class SlideViewHolder extends PlutoViewHolder<Drawable> {

            /**
             * Field initializers run after the super constructor returns, so the image view is
             * looked up once per holder, after the base class has received the item layout.
             */
            ImageView image =getView(R.id.image);
            public SlideViewHolder(ViewGroup parent, int itemLayoutId) {
                super(parent, itemLayoutId);
            }
            @Override
            public void set(Drawable item, int pos) {
                // Binding swaps in the drawable for this slide, since slides differ only by image.
                image.setImageDrawable(item);
            }
        }
    }
}
