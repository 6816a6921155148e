package android.support.v4;

import android.view.View;

final class RoleListDialog$1 implements View.OnClickListener {
    final RoleListDialog dialog;

    RoleListDialog$1(RoleListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
