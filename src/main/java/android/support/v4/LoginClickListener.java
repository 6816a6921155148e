/*
 * Forwards a tap on the account list's login button to the shared option listener's account
 * action, and does nothing if no listener is set.
 */
package android.support.v4;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
    final AccountListFragment fragment;

    LoginClickListener(AccountListFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        if (AccountListFragment.optionListener != null) {
            AccountListFragment.optionListener.onAccountClick();
        }
    }
}
