package android.support.v4;

final class DismissRunnable implements Runnable {
    final AccountListFragment fragment;

    DismissRunnable(AccountListFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        if (FastJoinFragment.getInstance().isAdded()) {
            FastJoinFragment.getInstance().dismiss();
        }
    }
}
