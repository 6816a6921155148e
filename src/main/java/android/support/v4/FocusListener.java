package android.support.v4;

import android.os.Bundle;
import android.view.View;

import com.pelritec.sdk.PelriTecConstant;

final class FocusListener implements View.OnFocusChangeListener {
  final RegisterFragment fragment;

  FocusListener(final RegisterFragment fragment) {
    this.fragment = fragment;
  }

  public final void onFocusChange(View view, boolean hasFocus) {
    // When the password field gains focus, ask the server to check the entered user name
    if (hasFocus) {
      String phone = this.fragment.phoneInput.getText().toString().trim();
      Bundle requestParams = new Bundle();
      requestParams.putString("name", phone);

      new RequestSender().request(PelriTecConstant.checkRegisterUrl, requestParams, new RegisterCallback(this));
    }
  }
}
