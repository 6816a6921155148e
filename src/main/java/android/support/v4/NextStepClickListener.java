/*
 * Handles the sign button. It checks the agreement box first, then the trimmed name and password
 * lengths against the current user's limits, and stops at the first failure with a toast and focus
 * on the field that failed. Once everything passes, test mode hands the credentials to
 * ApproveFragment, while normal mode sends a registration request and leaves the outcome to
 * RegisterResultCallback.
 */
package android.support.v4;

import android.os.Bundle;
import android.view.View;

import com.pelritec.sdk.PelriTecConstant;

final class NextStepClickListener implements View.OnClickListener {
  final RegisterFragment fragment;

  NextStepClickListener(RegisterFragment fragment) {
    this.fragment = fragment;
  }

  public final void onClick(View view) {
    if (!this.fragment.agreementCheckBox.isChecked()) {
      ToastUtil.showToast(this.fragment.activity,fragment.getString(ResourceUtils.getIdentifier(this.fragment.activity,"string","ly_sign_uncheck_agreement")));
    } else if (CommonUtils.isEmpty(this.fragment.phoneInput.getText().toString().trim()) || this.fragment.phoneInput.getText().toString().trim().length() < AppConfig.currentUser.getUserLimit().getUnameLenMin() || this.fragment.phoneInput.getText().toString().trim().length() > AppConfig.currentUser.getUserLimit().getUnameLenMax()) {
      ToastUtil.showToast(this.fragment.activity,this.fragment.unameHint);
      this.fragment.phoneInput.requestFocus();
    } else if (CommonUtils.isEmpty(this.fragment.passwordInput.getText().toString().trim()) || this.fragment.passwordInput.getText().toString().trim().length() < AppConfig.currentUser.getUserLimit().getPwdLenMin() || this.fragment.passwordInput.getText().toString().trim().length() > AppConfig.currentUser.getUserLimit().getPwdLenMax()) {
      ToastUtil.showToast(this.fragment.activity,this.fragment.pwdHint);
      this.fragment.passwordInput.requestFocus();
    } else {
      final String phone = this.fragment.phoneInput.getText().toString().trim();
      String password = this.fragment.passwordInput.getText().toString().trim();

      if (AppConfig.isTestMode) {
        // ApproveFragment gets the credentials through static fields, not fragment arguments.
        ApproveFragment.userName = phone;
        ApproveFragment.password = password;

        ApproveFragment.getInstance().show(this.fragment.activity.getFragmentManager(), null);
      } else {
        final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(this.fragment.activity);
        // The dialog can't be cancelled while the request runs, and RegisterResultCallback
        // dismisses it when the result comes back.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        ApiClient apiClient = ApiClient.InstanceHolder.getInstance();
        final RegisterResultCallback resultCallback = new RegisterResultCallback(this, loadingDialog, phone);

        // Only the value returned by CommonUtils.md5 goes into the bundle, not the typed password.
        String md5pwd = CommonUtils.md5(password);
        String regIp = DeviceInfo.getIp();

        Bundle registerParams = new Bundle();
        registerParams.putString("uname", phone);
        registerParams.putString("password", md5pwd);
        registerParams.putString("email", "");
        registerParams.putString("mobile", "");
        registerParams.putString("gender", "");
        registerParams.putString("regip", regIp);

        // The common and SDK fields are added after the registration fields, so the bundle is
        // complete before it is sent.
        apiClient.addCommonParams(registerParams);
        CommonUtils.addSdkInfo(registerParams);

        new RequestSender().request(PelriTecConstant.userRegUrl, registerParams,apiClient.createAccountCallback(resultCallback));
      }
    }
  }
}
