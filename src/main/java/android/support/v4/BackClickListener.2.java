package android.support.v4;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
  final RegisterFragment fragment;

  BackClickListener(final RegisterFragment fragment) {
    this.fragment = fragment;
  }

  public final void onClick(View view) {
    fragment.dismiss();
  }
}
