// Small replacement of Pluto (com.opensooq.pluto) written for this project: Pluto is served by no registry here.
package com.opensooq.pluto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.opensooq.pluto.base.PlutoAdapter;

/**
 * An image slider: a ViewPager (its only child) showing the adapter's pages, moved on to the next
 * page (wrapping round) every duration ms until the given lifecycle is destroyed.
 */
public class PlutoView extends FrameLayout {
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlutoAdapter<?, ?> adapter;
    private PlutoIndicator indicator;
    private long duration;
    private boolean destroyed;
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (count > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            schedule();
        }
    };

    public PlutoView(Context context) {
        this(context, null);
    }

    public PlutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) indicator.setCurrent(position);
            }
        });
    }

    /** Shows adapter's pages, advancing every duration ms; the timer stops when lifecycle is destroyed. */
    public void create(final PlutoAdapter<?, ?> adapter, long duration, Lifecycle lifecycle) {
        this.adapter = adapter;
        this.duration = duration;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = adapter.createPage(container, position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        if (indicator != null) {
            indicator.setCount(adapter.getItemCount());
            indicator.setCurrent(pager.getCurrentItem());
        }
        if (lifecycle != null) {
            lifecycle.addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        destroyed = true;
                        handler.removeCallbacks(advance);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
        schedule();
    }

    /** Uses indicator to show the current page. */
    public void setCustomIndicator(PlutoIndicator indicator) {
        this.indicator = indicator;
        if (indicator != null && adapter != null) {
            indicator.setCount(adapter.getItemCount());
            indicator.setCurrent(pager.getCurrentItem());
        }
    }

    /** Sets the time in ms each page stays before the next one. */
    public void setDuration(long duration) {
        this.duration = duration;
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(advance);
        if (adapter != null && !destroyed && duration > 0 && isAttachedToWindow())
            handler.postDelayed(advance, duration);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
