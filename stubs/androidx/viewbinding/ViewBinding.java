// Small replacement of androidx.viewbinding written for this project: viewbinding is served by no registry here.
package androidx.viewbinding;

import android.view.View;

/** A generated binding class: holds the root view of the layout it binds. */
public interface ViewBinding {
    View getRoot();
}
