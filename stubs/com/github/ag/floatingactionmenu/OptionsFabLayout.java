// Small replacement of FloatingActionMenu (com.github.ag.floatingactionmenu) written for this project: it is served by no registry here.
package com.github.ag.floatingactionmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A main FloatingActionButton (the last child) that opens a column of mini FABs above it, one per
 * item of the menu named by the layout attribute app:options_menu. Each mini FAB sits in a row with
 * its title and takes its menu item's id, so findViewById(item id) finds it. Tapping the main FAB
 * when closed opens the menu; its own click listener is called as well and may close it.
 */
public class OptionsFabLayout extends LinearLayout {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private final FloatingActionButton mainFab;
    private final List<View> rows = new ArrayList<>();
    private final List<FloatingActionButton> miniFabs = new ArrayList<>();
    private OnClickListener mainFabListener;
    private OnMiniFabSelectedListener miniFabSelectedListener;
    private boolean opened;

    public interface OnMiniFabSelectedListener {
        void onMiniFabSelected(MenuItem fabItem);
    }

    public OptionsFabLayout(Context context) {
        this(context, null);
    }

    public OptionsFabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        int menuRes = 0;
        if (attrs != null) {
            menuRes = attrs.getAttributeResourceValue(RES_AUTO, "options_menu", 0);
            for (int i = 0; menuRes == 0 && i < attrs.getAttributeCount(); i++)
                if ("options_menu".equals(attrs.getAttributeName(i))) menuRes = attrs.getAttributeResourceValue(i, 0);
        }
        if (menuRes != 0) {
            Menu menu = new PopupMenu(context, this).getMenu();
            new MenuInflater(context).inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) addMiniFab(menu.getItem(i));
        }
        mainFab = new FloatingActionButton(context);
        mainFab.setImageResource(android.R.drawable.ic_input_add);
        mainFab.setContentDescription("Options");
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = dp(16);
        lp.setMargins(margin, margin / 2, margin, margin);
        addView(mainFab, lp);
        mainFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean wasOpened = opened;
                if (mainFabListener != null) mainFabListener.onClick(v);
                else if (wasOpened) closeOptionsMenu();
                if (!wasOpened) openOptionsMenu();
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private void addMiniFab(final MenuItem item) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(getContext());
        label.setText(item.getTitle());
        label.setPadding(dp(8), dp(4), dp(8), dp(4));
        FloatingActionButton fab = new FloatingActionButton(getContext());
        fab.setSize(FloatingActionButton.SIZE_MINI);
        if (item.getItemId() != 0) fab.setId(item.getItemId());
        if (item.getIcon() != null) fab.setImageDrawable(item.getIcon());
        fab.setContentDescription(item.getTitle());
        OnClickListener select = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (miniFabSelectedListener != null) miniFabSelectedListener.onMiniFabSelected(item);
            }
        };
        fab.setOnClickListener(select);
        label.setOnClickListener(select);
        LayoutParams fabLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fabLp.setMargins(dp(8), dp(4), dp(20), dp(4));
        row.addView(label);
        row.addView(fab, fabLp);
        row.setVisibility(GONE);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rows.add(row);
        miniFabs.add(fab);
    }

    public void setMainFabOnClickListener(OnClickListener listener) {
        mainFabListener = listener;
    }

    public boolean isOptionsMenuOpened() {
        return opened;
    }

    public void openOptionsMenu() {
        opened = true;
        // The rows appear and disappear at once, with no animation, unlike FloatingActionMenu,
        // which animates its mini FABs in and out.
        for (View row : rows) row.setVisibility(VISIBLE);
        mainFab.setRotation(45f);
    }

    public void closeOptionsMenu() {
        opened = false;
        for (View row : rows) row.setVisibility(GONE);
        mainFab.setRotation(0f);
    }

    /** Colours the mini FABs in menu order, one colour resource id each. */
    public void setMiniFabsColors(int... colorResIds) {
        for (int i = 0; i < colorResIds.length && i < miniFabs.size(); i++)
            miniFabs.get(i).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorResIds[i])));
    }

    public void setMiniFabSelectedListener(OnMiniFabSelectedListener listener) {
        miniFabSelectedListener = listener;
    }
}
