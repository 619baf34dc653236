// Small replacement of SpotsDialog written for this project: SpotsDialog is served by no registry here.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A progress dialog: an android.app.AlertDialog showing its message with a spinning ProgressBar
 * under it. Built with {@link Builder}.
 */
public class SpotsDialog extends AlertDialog {

    private SpotsDialog(Context context, int theme, CharSequence message, boolean cancelable) {
        super(context, theme);
        setMessage(message);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        // The real SpotsDialog animates a row of moving dots here; this stub shows a plain
        // indeterminate ProgressBar with 16dp padding instead.
        ProgressBar bar = new ProgressBar(getContext());
        bar.setIndeterminate(true);
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        setView(bar);
    }

    public static class Builder {
        private Context context;
        private CharSequence message;
        private int theme;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            if (context == null) throw new IllegalStateException("SpotsDialog.Builder: setContext was not called");
            return new SpotsDialog(context, theme, message == null ? "" : message, cancelable);
        }
    }
}
