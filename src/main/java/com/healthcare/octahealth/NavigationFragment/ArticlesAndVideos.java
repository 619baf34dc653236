/*
 * Shows a two-page swipeable screen of articles and videos: onCreateView inflates the layout,
 * builds a pager adapter holding Blogs and Videos fragments, attaches it to the ViewPager, then
 * links the tab strip to that pager with the first page selected.
 */
package com.healthcare.octahealth.NavigationFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.google.android.material.tabs.TabLayout;
import com.healthcare.octahealth.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class ArticlesAndVideos extends Fragment {
    ViewPager viewPager;
    NavigationTabStrip navigationTabStrip;
    TabLayout tabLayout;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_articles_and_videos,container,false);
        viewPager = view.findViewById(R.id.viewpager);
        navigationTabStrip = view.findViewById(R.id.navigation);
        // The child fragment manager makes the Blogs and Videos pages nested fragments owned by
        // this fragment, so they follow its lifecycle; the order of add calls is the tab order,
        // index 0 being Articles and 1 Videos.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), FragmentPagerItems.with(getActivity())
                .add("Articles",Blogs.class)
                .add("Videos",Videos.class)
                .create());
        viewPager.setAdapter(adapter);

        // The adapter is set before the strip is bound because the strip takes its pages from the
        // pager; index 0 opens on Articles.
        navigationTabStrip.setViewPager(viewPager,0);
        navigationTabStrip.setTabIndex(0,true);
        return view;
    }
}
