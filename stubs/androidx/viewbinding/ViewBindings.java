// Small replacement of androidx.viewbinding written for this project: viewbinding is served by no registry here.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** Helpers for generated binding classes. */
public class ViewBindings {

    private ViewBindings() {
    }

    /** Finds the view with the given id among the descendants of rootView, not rootView itself. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) return (T) found;
        }
        return null;
    }
}
