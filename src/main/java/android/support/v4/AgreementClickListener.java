/*
 * Opens the shared AgreementDialogFragment instance through the hosting activity's fragment
 * manager, with no tag, whenever the clicked view is tapped.
 */
package android.support.v4;

import android.view.View;

final class AgreementClickListener implements View.OnClickListener {
  final RegisterFragment fragment;

  AgreementClickListener(final RegisterFragment fragment) {
    this.fragment = fragment;
  }

  public final void onClick(View view) {
    AgreementDialogFragment.getInstance().show(fragment.activity.getFragmentManager(), null);
  }
}
