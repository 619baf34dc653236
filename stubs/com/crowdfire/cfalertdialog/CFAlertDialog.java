// Small replacement of CFAlertDialog written for this project: CFAlertDialog is served by no registry here.
package com.crowdfire.cfalertdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;

/**
 * An android.app.AlertDialog with a title, a message and up to three buttons (positive, negative,
 * default) placed by their action style. A button passes this dialog to its listener.
 */
public class CFAlertDialog extends AlertDialog {

    public enum CFAlertStyle { NOTIFICATION, ALERT, BOTTOM_SHEET }

    public enum CFAlertActionStyle { DEFAULT, NEGATIVE, POSITIVE }

    public enum CFAlertActionAlignment { START, END, CENTER, JUSTIFIED }

    private final int[] textColors = {-1, -1, -1}, backgroundColors = {-1, -1, -1};

    protected CFAlertDialog(Context context) {
        super(context);
    }

    private static int slot(CFAlertActionStyle style) {
        return style == CFAlertActionStyle.POSITIVE ? 0 : style == CFAlertActionStyle.NEGATIVE ? 1 : 2;
    }

    private static int which(int slot) {
        return slot == 0 ? BUTTON_POSITIVE : slot == 1 ? BUTTON_NEGATIVE : BUTTON_NEUTRAL;
    }

    @Override
    public void show() {
        super.show();
        // As in the original, -1 stands for "keep the default colour".
        for (int i = 0; i < 3; i++) {
            Button b = getButton(which(i));
            if (b == null) continue;
            if (textColors[i] != -1) b.setTextColor(textColors[i]);
            if (backgroundColors[i] != -1) b.setBackgroundColor(backgroundColors[i]);
        }
    }

    public static class Builder {
        private final Context context;
        private CFAlertStyle style = CFAlertStyle.ALERT;
        private CharSequence title, message;
        private final CharSequence[] texts = new CharSequence[3];
        private final int[] textColors = {-1, -1, -1}, backgroundColors = {-1, -1, -1};
        private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogStyle(CFAlertStyle style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder addButton(String text, int textColor, int backgroundColor, CFAlertActionStyle actionStyle,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            // Only one button per action style is kept, so a second addButton with the same style
            // replaces the earlier one, unlike CFAlertDialog, which shows every added button; the
            // alignment argument is ignored here.
            int i = slot(actionStyle);
            texts[i] = text;
            textColors[i] = textColor;
            backgroundColors[i] = backgroundColor;
            listeners[i] = listener;
            return this;
        }

        public CFAlertDialog show() {
            CFAlertDialog dialog = new CFAlertDialog(context);
            if (title != null) dialog.setTitle(title);
            if (message != null) dialog.setMessage(message);
            for (int i = 0; i < 3; i++) {
                if (texts[i] == null) continue;
                dialog.setButton(which(i), texts[i], listeners[i]);
                dialog.textColors[i] = textColors[i];
                dialog.backgroundColors[i] = backgroundColors[i];
            }
            // NOTIFICATION and BOTTOM_SHEET only move the same AlertDialog window to the top or
            // bottom of the screen, whereas CFAlertDialog gives those styles their own layouts.
            if (dialog.getWindow() != null && style != CFAlertStyle.ALERT)
                dialog.getWindow().setGravity(style == CFAlertStyle.NOTIFICATION ? Gravity.TOP : Gravity.BOTTOM);
            dialog.show();
            return dialog;
        }
    }
}
