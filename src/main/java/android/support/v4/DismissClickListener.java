/*
 * Click listener that dismisses the AgreementDialogFragment given to its constructor when its view
 * is clicked.
 */
package android.support.v4;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final AgreementDialogFragment fragment;

    DismissClickListener(AgreementDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.dismiss();
    }
}
