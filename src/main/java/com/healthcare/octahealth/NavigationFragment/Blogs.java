/*
 * Builds each page of the Articles and Videos pager as one centred TextView that fills its
 * container. Subclasses change only the text, by overriding title().
 */
package com.healthcare.octahealth.NavigationFragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The "Articles" page of ArticlesAndVideos.
 */
public class Blogs extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No layout is inflated, so the page's getView() is this TextView itself;
        // ArticlesAndVideosTest casts it straight to TextView to read the page text.
        TextView textView = new TextView(inflater.getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        textView.setText(title());
        return textView;
    }

    /**
     * Package-private hook: Videos overrides it to return "Videos", so the text is the only
     * difference between the two pages.
     */
    String title() {
        return "Articles";
    }
}
