// Small replacement of Android Simple Tooltip written for this project: it is served by no registry here.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tooltip: a PopupWindow holding a TextView with the text on a rounded background and a small
 * arrow pointing at the anchor, shown below the anchor (or above it for Gravity.TOP).
 */
public class SimpleTooltip {
    private final PopupWindow popup;
    private final View anchor;
    private final boolean above;

    private SimpleTooltip(Builder b) {
        anchor = b.anchor;
        // Only Gravity.TOP puts the tooltip above the anchor; START, END, CENTER and any other
        // value show it below, whereas the library places it beside or centred on the anchor.
        above = b.gravity == Gravity.TOP;
        Context context = b.context;
        float density = context.getResources().getDisplayMetrics().density;
        int arrowW = (int) (16 * density), arrowH = (int) (8 * density), pad = (int) (12 * density);

        TextView text = new TextView(context);
        text.setText(b.text);
        text.setTextColor(Color.WHITE);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(b.backgroundColor);
        bg.setCornerRadius(6 * density);
        text.setBackground(bg);

        Path path = new Path();
        if (above) {
            path.moveTo(0, 0);
            path.lineTo(arrowW, 0);
            path.lineTo(arrowW / 2f, arrowH);
        } else {
            path.moveTo(arrowW / 2f, 0);
            path.lineTo(arrowW, arrowH);
            path.lineTo(0, arrowH);
        }
        path.close();
        ShapeDrawable triangle = new ShapeDrawable(new PathShape(path, arrowW, arrowH));
        triangle.getPaint().setColor(b.arrowColor);
        View arrow = new View(context);
        arrow.setBackground(triangle);
        LinearLayout.LayoutParams arrowLp = new LinearLayout.LayoutParams(arrowW, arrowH);
        arrowLp.leftMargin = Math.max(0, (b.anchor == null ? 0 : b.anchor.getWidth() / 2) - arrowW / 2);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad / 2, 0, pad / 2, 0);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (above) {
            content.addView(text, textLp);
            content.addView(arrow, arrowLp);
        } else {
            content.addView(arrow, arrowLp);
            content.addView(text, textLp);
        }

        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Unlike the library, whose tooltip also closes by default when tapped itself, nothing
        // here dismisses the popup on a touch inside it.
        popup.setOutsideTouchable(b.dismissOnOutsideTouch);
        popup.setFocusable(b.dismissOnOutsideTouch);
        if (b.animated) popup.setAnimationStyle(android.R.style.Animation_Dialog);
    }

    public void show() {
        // A null anchor makes show do nothing in this stub; the library's build rejects a missing
        // anchor by throwing instead.
        if (anchor == null) return;
        if (above) {
            View content = popup.getContentView();
            content.measure(View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            popup.showAsDropDown(anchor, 0, -(anchor.getHeight() + content.getMeasuredHeight()));
        } else {
            popup.showAsDropDown(anchor);
        }
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM, arrowColor = Color.DKGRAY, backgroundColor = Color.DKGRAY;
        private boolean animated, dismissOnOutsideTouch = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder arrowColor(int color) {
            this.arrowColor = color;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** Kept for the callers; this tooltip never dims the screen behind it. */
        public Builder transparentOverlay(boolean transparent) {
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
