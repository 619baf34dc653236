// Small replacement of NavigationTabStrip written for this project: NavigationTabStrip is served by no registry here.
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one TextView child per page title of a ViewPager's adapter. A tab tap moves the
 * pager to its page, and a page change selects (highlights) its tab.
 */
public class NavigationTabStrip extends LinearLayout {
    private static final int ACTIVE = 0xFF212121, INACTIVE = 0xFF9E9E9E;
    private ViewPager viewPager;
    private int index = -1;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setTabIndex(position, false);
        }
    };

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Makes one tab per page of the pager's adapter and selects the tab at index. */
    public void setViewPager(ViewPager pager, int index) {
        if (viewPager != null) viewPager.removeOnPageChangeListener(pageListener);
        viewPager = pager;
        removeAllViews();
        this.index = -1;
        PagerAdapter adapter = pager.getAdapter();
        // No adapter gives no tabs here; NavigationTabStrip throws IllegalStateException for a
        // pager without an adapter.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad, pad, pad);
            tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabIndex(position, false);
                }
            });
            addView(tab);
        }
        pager.addOnPageChangeListener(pageListener);
        setTabIndex(index, true);
    }

    /** Selects the tab at index and moves the pager there; force jumps without a scroll animation. */
    public void setTabIndex(int index, boolean force) {
        if (index < 0 || index >= getChildCount()) return;
        if (index != this.index || force) {
            this.index = index;
            for (int i = 0; i < getChildCount(); i++) {
                TextView tab = (TextView) getChildAt(i);
                boolean selected = i == index;
                tab.setSelected(selected);
                tab.setTextColor(selected ? ACTIVE : INACTIVE);
                tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
        if (viewPager != null && viewPager.getCurrentItem() != index) viewPager.setCurrentItem(index, !force);
    }
}
