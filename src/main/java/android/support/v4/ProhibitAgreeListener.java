/*
 * Handler for the agree button that only dismisses the prohibit dialog; no choice is recorded
 * here.
 */
package android.support.v4;

import android.view.View;

final class ProhibitAgreeListener implements View.OnClickListener {
    final ProhibitFragment fragment;

    ProhibitAgreeListener(ProhibitFragment prohibitFragment) {
        fragment = prohibitFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.dismiss();
    }
}
