/*
 * Shows the registration dialog as one shared instance and connects its views to the listeners in
 * this package. onCreateView finds the layout and each view by resource name, applies hints and
 * length caps from the current user's limits, and attaches the listeners. The focus check on the
 * password field and the other button label are added only in test mode. The listeners read the
 * package-private fields directly, so those fields are valid only after onCreateView has run.
 */
package android.support.v4;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritec.sdk.view.activity.PelriTecMainActivity;

public final class RegisterFragment extends BaseDialogFragment {
  /**
   * Set in onCreateView and used by each listener for toasts, resources and the fragment manager.
   */
  Activity activity;

  private ImageView backButton;
  EditText phoneInput;
  EditText passwordInput;
  Button signButton;
  CheckBox agreementCheckBox;
  private TextView agreementText;
  /**
   * Fixed toast texts for failed name and password checks. Unlike the field hints, they don't
   * follow the server limits.
   */
  String unameHint="请输入6—20位用户名";
  String pwdHint="请输入6—20位密码";

  /**
   * The holder class delays creating the single instance until getInstance() is first called.
   */
  static final class SingletonHolder {
    private static final RegisterFragment INSTANCE = new RegisterFragment();
  }

  public static RegisterFragment getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public final void dismiss() {
    super.dismiss();
  }

  public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    activity = getActivity();

    View view = inflater.inflate(ResourceUtils.getIdentifier(activity, "layout", "cx_fragment_regist_layout"), container, false);
    backButton = (ImageView) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_regist_back"));
    phoneInput = (EditText) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_regist_phone"));
    passwordInput = (EditText) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_regist_pwd"));
    signButton = (Button) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_regist_sign"));
    agreementCheckBox = (CheckBox) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_regist_agreement_check_box"));
    agreementText = (TextView) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_regist_agreement_text"));

    // Falls back to a built-in hint when the limit's tip is null or empty.
    phoneInput.setHint(TextUtils.isEmpty(AppConfig.currentUser.getUserLimit().getUnameTip())?"请输入用户名/邮箱":AppConfig.currentUser.getUserLimit().getUnameTip());
    passwordInput.setHint(TextUtils.isEmpty(AppConfig.currentUser.getUserLimit().getPwdTip())?"密码长度6到20位":AppConfig.currentUser.getUserLimit().getPwdTip());
    // Typing stops at the maximum length, and the minimum is checked only when the sign button is
    // clicked.
    phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(AppConfig.currentUser.getUserLimit().getUnameLenMax())});
    passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(AppConfig.currentUser.getUserLimit().getPwdLenMax())});
    if(AppConfig.isTestMode){
      signButton.setText("下一步");
    }
    backButton.setOnClickListener(new BackClickListener(this));

    if (AppConfig.isTestMode) {
      passwordInput.setOnFocusChangeListener(new FocusListener(this));
    }

    signButton.setOnClickListener(new NextStepClickListener(this));
    agreementText.setOnClickListener(new AgreementClickListener(this));

    return view;
  }

  public final void onStart() {
    super.onStart();
    // Each time the dialog starts, the name field is refilled from
    // PelriTecMainActivity.prefillAccount and the password field is cleared.
    phoneInput.setText(PelriTecMainActivity.prefillAccount);
    passwordInput.setText("");
  }
}
