/*
 * Click handler that dismisses the dialog fragment it was built with, and shares no other state
 * with it.
 */
package android.support.v4;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final BaseDialogFragment fragment;

    BackClickListener(BaseDialogFragment baseDialogFragment) {
        fragment = baseDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.dismiss();
    }
}
