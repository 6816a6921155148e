/*
 * Runs on the UI thread with a reset answer, and closes the loading dialog first. On success it
 * closes the forgot-password and input dialogs and calls FastJoinFragment's onStart directly. On
 * failure it shows the server message and leaves the input dialog open for another try.
 */
package android.support.v4;

import com.pelritec.sdk.model.PelriTecResult;

final class ResetResultRunnable implements Runnable {
    final PelriTecResult result;
    final ResetCallback callback;

    ResetResultRunnable(ResetCallback resetCallback, PelriTecResult pelriTecResult) {
        this.callback = resetCallback;
        this.result = pelriTecResult;
    }

    @Override
    public final void run() {
        this.callback.loadingDialog.dismiss();
        if (result.isOK()) {
            ToastUtil.showToast(callback.clickListener.fragment.activity, callback.clickListener.fragment.getString(ResourceUtils.getIdentifier(callback.clickListener.fragment.activity, "string", "ly_reset_pwd_success")));
            // The isAdded checks keep dismiss and onStart off dialogs that are not currently
            // attached.
            if (ForgotPasswordFragment.getInstance().isAdded()) {
                ForgotPasswordFragment.getInstance().dismiss();
            }
            if (FastJoinFragment.getInstance().isAdded()) {
                FastJoinFragment.getInstance().onStart();
            }
            callback.clickListener.fragment.dismiss();
            return;
        }
        ToastUtil.showToast(callback.clickListener.fragment.activity, result.getMsg());
    }
}
