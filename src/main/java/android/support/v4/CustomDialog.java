/*
 * A themed dialog. Its nested builder holds the title, texts, content view, colors and the two
 * button callbacks. NegativeClickListener and PositiveClickListener read those callbacks from the
 * builder.
 */
package android.support.v4;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

public final class CustomDialog extends Dialog {
    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static final class DialogBuilder {
        public String title;
        public String negativeText;
        public String positiveText;
        public Context context;
        /**
         * Defaults apply when the caller sets nothing: left gravity and a light gray background
         * parsed from its hex string.
         */
        public int gravity = Gravity.LEFT;
        public int backgroundColor = Color.parseColor("#E8ECED");
        public String message;
        public View contentView;
        /**
         * Called by PositiveClickListener with BUTTON_POSITIVE; left null, a tap on that button
         * would fail.
         */
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        public DialogBuilder(Context context) {
            this.context = context;
        }
    }
}
