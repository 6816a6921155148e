/*
 * Finishes a registration request, and the loading dialog is closed first in both outcomes. On
 * success it stores the name under "uname", shows a tip, saves the token through
 * PelriTecMainActivity and closes this dialog. On failure it only shows the server message.
 */
package android.support.v4;

import android.os.Bundle;

import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;

final class RegisterResultCallback extends SdkCallbacks.ResultCallback {
  final String uname;
  final LoadingDialog loadingDialog;
  final NextStepClickListener listener;

  RegisterResultCallback(final NextStepClickListener listener, final LoadingDialog loadingDialog, final String uname) {
    this.listener = listener;
    this.loadingDialog = loadingDialog;
    this.uname = uname;
  }

  public final void onResult(PelriTecResult result, Bundle bundle) {
    this.loadingDialog.dismiss();

    if (result.isOK()) {
      SpStorage.putString(this.listener.fragment.activity, "uname", this.uname);
      ToastUtil.showToast(this.listener.fragment.activity, this.listener.fragment.getString(ResourceUtils.getIdentifier(this.listener.fragment.activity,"string","ly_unbind_tip")));
      PelriTecMainActivity.saveTokenAndNotify(this.listener.fragment.activity, result);

      // FastJoinFragment is closed only when it is currently added, so both dialogs leave the
      // screen together on success.
      if (FastJoinFragment.getInstance().isAdded()) {
        FastJoinFragment.getInstance().dismiss();
      }

      this.listener.fragment.dismiss();
    } else {
      ToastUtil.showToast(this.listener.fragment.activity,result.getMsg());
    }
  }
}
