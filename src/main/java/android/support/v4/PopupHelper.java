/*
 * Holds the activity, anchor view and PopupWindow for showing a popup, and converts 25 dp to
 * pixels.
 */
package android.support.v4;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.PopupWindow;

@SuppressWarnings("WeakerAccess")
public final class PopupHelper {
    public static boolean enabled = true;
    public PopupWindow popupWindow;

    public Activity activity;
    public View anchorView;

    public PopupHelper(Activity activity) {
        this.activity = activity;
    }

    public static int getDp25() {
        // Uses system display metrics, so no context is needed; density 1.5 gives 37.5, which
        // rounds to 38.
        return Math.round(25 * Resources.getSystem().getDisplayMetrics().density);
    }
}
