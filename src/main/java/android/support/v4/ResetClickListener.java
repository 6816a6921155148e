/*
 * Finish-button handler for the new-password dialog. It validates the trimmed entries, then sends
 * the reset request with a loading dialog up. ResetCallback and ResetResultRunnable carry the
 * answer back to this fragment.
 */
package android.support.v4;

import android.os.Bundle;
import android.view.View;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;

final class ResetClickListener implements View.OnClickListener {
    final InputPasswordFragment fragment;

    ResetClickListener(InputPasswordFragment inputPasswordFragment) {
        this.fragment = inputPasswordFragment;
    }

    @Override
    public final void onClick(View view) {
        // Checks run in order, on trimmed text, and only the first failure is reported: empty,
        // under the minimum, then over the maximum. With a minimum of 6, "  abc  " trims to "abc",
        // length 3, and shows the length toast.
        if (CommonUtils.isEmpty(this.fragment.pwdInput.getText().toString().trim())
                || this.fragment.pwdInput.getText().toString().trim().length() < AppConfig.currentUser.getUserLimit().getPwdLenMin()
                || this.fragment.pwdInput.getText().toString().trim().length() > AppConfig.currentUser.getUserLimit().getPwdLenMax()) {
            ToastUtil.showToast(this.fragment.activity, "请输入6—20位新密码");
        } else if (!this.fragment.pwdInput.getText().toString().trim().equals(this.fragment.pwdConfirmInput.getText().toString().trim())) {
            ToastUtil.showToast(this.fragment.activity, "两次密码输入不一致，请检查");
            this.fragment.pwdConfirmInput.requestFocus();
        } else {
            LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(this.fragment.activity);
            loadingDialog.show();
            ApiClient apiClient = ApiClient.InstanceHolder.getInstance();
            String verifiedPhone = PelriTecMainActivity.verifiedPhone;
            String verifiedSmsCode = PelriTecMainActivity.verifiedSmsCode;
            // The trimmed text is what gets sent, so spaces at either end are dropped from the new
            // password.
            String password = this.fragment.pwdInput.getText().toString().trim();
            ResetCallback resetCallback = new ResetCallback(this, loadingDialog);
            Bundle bundle = new Bundle();
            apiClient.addCommonParams(bundle);
            // The password is sent encoded by CommonUtils.md5, together with the reset token
            // (vToken), which stands over the session token the common params put.
            bundle.putString("password", CommonUtils.md5(password));
            bundle.putString("token", AppConfig.currentUser.getvToken());
            new RequestSender().request(PelriTecConstant.gameForgetPwdUrl, bundle, new ApiClientCallback(apiClient, resetCallback));
        }
    }
}
