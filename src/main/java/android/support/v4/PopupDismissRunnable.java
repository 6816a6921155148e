/*
 * Sets PopupHelper.enabled back to true, even if the popup has already closed, then dismisses the
 * helper's popup window only if it is still showing.
 */
package android.support.v4;

public final class PopupDismissRunnable implements Runnable {
    final PopupHelper helper;

    public PopupDismissRunnable(PopupHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        PopupHelper.enabled = true;
        if (this.helper.popupWindow.isShowing()) {
            this.helper.popupWindow.dismiss();
        }
    }
}
