/*
 * Opens Home, picks the Articles tab, and checks the fragment's tab strip and ViewPager. The strip
 * has two tabs, labelled Articles and Videos, and page 0 shows first. A swipe across the pager
 * moves to page 1, and touching the first tab goes back to page 0. page() reads the text that a
 * page's fragment actually displays.
 */
package com.healthcare.octahealth;

import static com.healthcare.octahealth.TestData.drag;
import static com.healthcare.octahealth.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.healthcare.octahealth.NavigationFragment.ArticlesAndVideos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home's Articles tab shows the Articles and Videos pages, switched by a swipe or the tab strip. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesAndVideosTest {
    @Test
    public void swipeAndTabStripSwitchBetweenArticlesAndVideos() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The click fires Home's bottom-navigation listener, which replaces the container with
        // ArticlesAndVideos. idle() lets the committed transaction run before findFragmentById
        // looks it up.
        home.findViewById(R.id.articles).performClick();
        idle();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof ArticlesAndVideos);

        ViewGroup strip = shown.getView().findViewById(R.id.navigation);
        ViewPager pager = shown.getView().findViewById(R.id.viewpager);
        assertEquals("Articles", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Videos", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Articles", page(shown, 0));

        // A right-to-left swipe across the pager must advance exactly one page, from 0 to 1.
        drag(home, pager, 0.9f, 0.1f); // a finger swipe right to left
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Videos", page(shown, 1));

        // Starting and ending at the same point makes this a tap on the first tab, which must
        // select page 0 again.
        drag(home, strip.getChildAt(0), 0.5f, 0.5f);
        assertEquals(0, pager.getCurrentItem());
    }

    /** The text of the pager's page at position, as its fragment shows it. */
    private static String page(Fragment host, int position) {
        ViewPager pager = host.getView().findViewById(R.id.viewpager);
        // instantiateItem returns the fragment that the pager's adapter uses for that position.
        // Its view is the bare TextView that Blogs builds, which is why the cast below works.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return ((TextView) page.getView()).getText().toString();
    }
}
