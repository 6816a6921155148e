/*
 * Click handler that closes its RoleListDialog and does nothing with the dialog's item.
 */
package android.support.v4;

import android.view.View;

final class RoleListBackListener implements View.OnClickListener {
    final RoleListDialog dialog;

    RoleListBackListener(RoleListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
