/*
 * Bridges a plain view click to the builder's negative dialog callback, passing the dialog itself
 * and the standard negative-button constant.
 */
package android.support.v4;

import android.content.DialogInterface;
import android.view.View;

public final class NegativeClickListener implements View.OnClickListener {
    final CustomDialog.DialogBuilder builder;
    final CustomDialog dialog;

    public NegativeClickListener(CustomDialog.DialogBuilder dialogBuilder, CustomDialog dialog) {
        this.builder = dialogBuilder;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        // The builder's negative listener must be set before this runs, because it is called
        // without a null check.
        this.builder.negativeListener.onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
