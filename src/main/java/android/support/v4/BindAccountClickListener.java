/*
 * Handles taps on the floating user-center button: an account with an empty user name gets a toast
 * saying it cannot bind, and any other account opens the user-center dialog.
 */
package android.support.v4;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

final class BindAccountClickListener implements View.OnClickListener {
    final SdkManager manager;
    final Activity activity;

    BindAccountClickListener(SdkManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    public final void onClick(View view) {
        if (TextUtils.isEmpty(AppConfig.currentUser.getUserName())) {
            ToastUtil.showToast(activity, "抱歉，此账号不支持绑定账号");
        } else {
            UserCenterFragment.getInstance().show(activity.getFragmentManager(), null);
        }
    }
}
