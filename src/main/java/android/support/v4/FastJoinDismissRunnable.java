/*
 * A Runnable that dismisses the shared FastJoinFragment only while it is added, and otherwise does
 * nothing.
 */
package android.support.v4;

final class FastJoinDismissRunnable implements Runnable {
    final AccountListFragment fragment;

    FastJoinDismissRunnable(AccountListFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        if (FastJoinFragment.getInstance().isAdded()) {
            FastJoinFragment.getInstance().dismiss();
        }
    }
}
