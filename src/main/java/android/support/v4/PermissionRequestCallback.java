/*
 * Adapts the permission library's OnPermission callbacks to IPelriTecPermissionsCallBack, passing
 * each permission list and flag through unchanged: granted results go to PermissionsOk and denied
 * ones to PermissonsFailed.
 */
package android.support.v4;

import com.pelritec.sdk.interfaces.IPelriTecPermissionsCallBack;
import com.hjq.permissions.OnPermission;

import java.util.List;

public final class PermissionRequestCallback implements OnPermission {
    final PermissionManager manager;
    final IPelriTecPermissionsCallBack callback;

    public PermissionRequestCallback(PermissionManager manager, IPelriTecPermissionsCallBack callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void hasPermission(List<String> permissions, boolean granted) {
        this.callback.PermissionsOk(permissions, granted);
    }

    @Override
    public final void noPermission(List<String> permissions, boolean granted) {
        this.callback.PermissonsFailed(permissions, granted);
    }
}
