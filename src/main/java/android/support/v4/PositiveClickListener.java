/*
 * Bridges a plain view click to the builder's positive dialog callback, passing the dialog itself
 * and the standard positive-button constant.
 */
package android.support.v4;

import android.content.DialogInterface;
import android.view.View;

public final class PositiveClickListener implements View.OnClickListener {
    final CustomDialog.DialogBuilder builder;
    final CustomDialog dialog;

    public PositiveClickListener(CustomDialog.DialogBuilder dialogBuilder, CustomDialog dialog) {
        this.builder = dialogBuilder;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        // The builder's positive listener must be set before this runs, because it is called
        // without a null check.
        this.builder.positiveListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
