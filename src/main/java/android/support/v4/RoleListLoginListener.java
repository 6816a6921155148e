/*
 * Click handler that passes the dialog's itemData to its optionListener, then closes
 * AccountListFragment only if it is added, and last dismisses the dialog itself.
 */
package android.support.v4;

import android.view.View;

final class RoleListLoginListener implements View.OnClickListener {
    final RoleListDialog dialog;

    RoleListLoginListener(RoleListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.optionListener.onItemClick(dialog.itemData);
        if (AccountListFragment.getInstance().isAdded()) {
            AccountListFragment.getInstance().dismiss();
        }
        dialog.dismiss();
    }
}
