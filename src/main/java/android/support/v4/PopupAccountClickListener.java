/*
 * Click handler that shows the shared UserCenterFragment dialog, with no tag, on the fragment
 * manager of the popup helper's activity.
 */
package android.support.v4;

import android.view.View;

public final class PopupAccountClickListener implements View.OnClickListener {
    final PopupHelper helper;

    public PopupAccountClickListener(PopupHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(View view) {
        UserCenterFragment fragment = UserCenterFragment.getInstance();
        fragment.show(this.helper.activity.getFragmentManager(), null);
    }
}
