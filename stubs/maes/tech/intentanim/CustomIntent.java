// Small replacement of IntentAnimation (maes.tech.intentanim) written for this project: it is served by no registry here.
package maes.tech.intentanim;

import android.app.Activity;
import android.content.Context;

/**
 * Applies a named activity transition with overridePendingTransition, using the framework's
 * own animations. The framework has no public "slide in from the right", so "right-to-left"
 * (used when going back) cross-fades instead.
 */
public class CustomIntent {

    public static void customType(Context context, String animType) {
        if (!(context instanceof Activity) || animType == null) return;
        Activity activity = (Activity) context;
        switch (animType) {
            case "left-to-right":
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case "right-to-left":
            case "fadein-to-fadeout":
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }
}
