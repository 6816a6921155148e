package android.support.v4;

public final class PopupHelper$2 implements Runnable {
    final PopupHelper helper;

    public PopupHelper$2(PopupHelper helper) {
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
