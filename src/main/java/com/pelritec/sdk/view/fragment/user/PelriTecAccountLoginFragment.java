/*
 * Builds a login screen that offers password login, guest login, and links to registration and
 * password recovery, all wired up in onCreateView. It fills the account field from a preset held
 * by the host activity or from the last stored user name, then applies hints and length limits
 * from AppConfig.currentUser's user limits. Each login handler shows a non-cancelable loading
 * dialog and calls ApiClient. On success it hands the result to the host's onLoginResult; on
 * failure it shows the server message as a toast. Guest login turns into an account picker when
 * loadSavedAccounts finds device account ids in a file on storage. The host activity must be a
 * PelriTecMainActivity, since the code casts to it throughout.
 */
package com.pelritec.sdk.view.fragment.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.SdkCallbacks;
import android.support.v4.ApiClient;
import android.support.v4.AppConfig;
import android.support.v4.UserInfoText;
import android.support.v4.CommonUtils;
import android.support.v4.SpStorage;
import android.support.v4.ResourceUtils;
import android.support.v4.BaseSupportFragment;
import android.support.v4.ToastUtil;
import android.support.v4.LoadingDialog;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class PelriTecAccountLoginFragment extends BaseSupportFragment {

    /**
     * Captured in onCreateView and used by every click handler and by loadSavedAccounts, so
     * loadSavedAccounts must run after it is set.
     */
    FragmentActivity activity;
    EditText phoneInput;

    EditText pwdInput;

    /**
     * Null when the account file is absent, otherwise the ids read from it; filled near the end of
     * onCreateView and read by the guest button at click time.
     */
    List<String> savedAccounts;

    /**
     * Static, so all instances share it and it keeps its value until other code changes it; when
     * true, the back icon is shown at 24dp and its clicks go to the activity's back handling.
     */
    public static boolean fromFastJoin = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "ly_fragment_account_login"), container, false);

        activity = getActivity();

        phoneInput = (EditText) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_login_phone"));
        pwdInput = (EditText) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_login_pwd"));

        TextView tvMsg = (TextView) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_account_Messages"));
        UserInfoText userInfoText = new UserInfoText(activity, "wechatMsg");
        userInfoText.display(tvMsg);

        // A preset account from the host wins over the stored name; both preset fields are nulled
        // after use, so a later recreation of this view falls back to the stored uname.
        if (!CommonUtils.isEmpty(((PelriTecMainActivity)activity).presetAccount)) {
            // Shows the preset password as plain text rather than masked.
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            phoneInput.setText(((PelriTecMainActivity)activity).presetAccount);
            pwdInput.setText(((PelriTecMainActivity)activity).presetPassword);
            ((PelriTecMainActivity)activity).presetAccount = ((PelriTecMainActivity)activity).presetPassword = null;
        } else {
            // This is the value written after a successful password login below; the empty default
            // leaves the field blank.
            String uname = SpStorage.getString(activity, "uname", "");
            if (!CommonUtils.isEmpty(uname)) {
                phoneInput.setText(uname);
            }
        }

        phoneClearIcon = (ImageView) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_login_phone_clear"));
        pwdClearIcon = (ImageView) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_login_pwd_clear"));

        loginButton = (Button) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_account_login_login"));
        forgetPwdView = (TextView) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_account_login_forgetpwd"));
        // setFlags replaces the paint flags with underline only, so the link text is drawn
        // underlined.
        forgetPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        guestLoginButton = (Button) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_account_login_guest_login"));
        signButton = (Button) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_account_login_sign"));

        ImageView backIcon = (ImageView) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_login_back"));

        if (fromFastJoin) {
            backIcon.setImageResource(ResourceUtils.getIdentifier(activity, "drawable", "ly_back_selector"));
            ViewGroup.LayoutParams params = backIcon.getLayoutParams();
            // Width and height both get the same CommonUtils.getDp24 size, so the back icon is
            // square.
            params.height = params.width = CommonUtils.getDp24(activity);
            backIcon.setLayoutParams(params);

            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        phoneClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });

        pwdClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdInput.setText("");
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to a built-in prompt asking for a user name or email when the config
                // has no tip.
                if (CommonUtils.isEmpty(phoneInput.getText().toString())) {
                    ToastUtil.showToast(activity, TextUtils.isEmpty(AppConfig.currentUser.getUserLimit().getUnameTip()) ? "请输入用户名/邮箱" : AppConfig.currentUser.getUserLimit().getUnameTip());
                    return;
                }
                // Rejects an empty password or one outside the configured length range; for
                // example, with a range of 6 to 20, a 5-character password shows the password tip
                // and no request is sent.
                if (CommonUtils.isEmpty(pwdInput.getText().toString())
                        || pwdInput.getText().toString().length() < AppConfig.currentUser.getUserLimit().getPwdLenMin()
                        || pwdInput.getText().toString().length() > AppConfig.currentUser.getUserLimit().getPwdLenMax()) {
                    ToastUtil.showToast(activity, TextUtils.isEmpty(AppConfig.currentUser.getUserLimit().getPwdTip()) ? "密码长度6到20位" : AppConfig.currentUser.getUserLimit().getPwdTip());
                    return;
                }

                // Non-cancelable, so back presses can't dismiss it while the request runs; the
                // callback dismisses it first, whatever the outcome.
                final LoadingDialog dialog = LoadingDialog.createLoadingDialog(activity);
                dialog.setCancelable(false);
                dialog.show();

                // Captured as final so the callback stores exactly the account that was sent, even
                // if the field changes meanwhile.
                final String account = phoneInput.getText().toString();
                String pwd = pwdInput.getText().toString();
                ApiClient.InstanceHolder.getInstance().loginWithPassword(account, pwd,
                        new SdkCallbacks.ResultCallback() {
                            @Override
                            public void onResult(PelriTecResult result, Bundle params) {
                                dialog.dismiss();
                                if (result.isOK()) {
                                    // The name is remembered only on success, so a failed attempt
                                    // does not change what the next screen pre-fills.
                                    SpStorage.putString(activity, "uname", account);
                                    ((PelriTecMainActivity)activity).onLoginResult(result);
                                } else {
                                    ToastUtil.showToast(activity, result.getMsg());
                                }
                            }
                        });
            }
        });

        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PelriTecMainActivity.showForgetPassword(activity);
            }
        });

        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With saved ids, the user picks one from a dialog and that id is sent to
                // visitorLogin; otherwise the else branch sends null.
                if (savedAccounts != null && savedAccounts.size() > 0) {
                    final List<String> accountIds = savedAccounts;
                    if (accountIds == null || accountIds.size() == 0) {
                        return;
                    }

                    int length = accountIds.size();

                    CharSequence[] items = new CharSequence[length];

                    // Labels are 1-based while the array is 0-based: three saved ids give 账号1, 账号2
                    // and 账号3 at indices 0 to 2, and the clicked index which maps straight back to
                    // accountIds.
                    for (int i = 1; i <= items.length; i++) {
                        items[i - 1] = "账号" + i;
                    }

                    new AlertDialog.Builder(activity)
                            .setTitle("请选择账号")
                            .setItems(items,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            final String deviceId = accountIds.get(which);

                                            final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(activity);
                                            loadingDialog.setCancelable(false);
                                            loadingDialog.show();
                                            ApiClient.InstanceHolder.getInstance().visitorLogin(deviceId, new SdkCallbacks.ResultCallback() {
                                                @Override
                                                public void onResult(PelriTecResult result, Bundle params) {
                                                    loadingDialog.dismiss();
                                                    if (result.isOK()) {
                                                        // Stores the chosen id in a static field on the host
                                                        // class, where other code can read which saved
                                                        // account the guest session uses.
                                                        PelriTecMainActivity.guestAccountId = deviceId;
                                                        ((PelriTecMainActivity) activity).onLoginResult(result);
                                                    } else {
                                                        ToastUtil.showToast(activity, result.getMsg());
                                                    }
                                                }
                                            });
                                        }
                                    }
                            )
                            .create()
                            .show();

                } else {
                    final LoadingDialog dialog = LoadingDialog.createLoadingDialog(activity);
                    dialog.setCancelable(false);
                    dialog.show();
                    // With no saved ids, the request passes null, and guestAccountId is reset on
                    // success.
                    ApiClient.InstanceHolder.getInstance().visitorLogin(null, new SdkCallbacks.ResultCallback() {
                        @Override
                        public void onResult(PelriTecResult result, Bundle params) {
                            dialog.dismiss();
                            if (result.isOK()) {
                                PelriTecMainActivity.guestAccountId = null;
                                ((PelriTecMainActivity) activity).onLoginResult(result);
                            } else {
                                ToastUtil.showToast(activity, result.getMsg());
                            }
                        }
                    });                }
            }
        });

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty account typed here is handed to the register screen through a static
                // field; otherwise prefillAccount keeps whatever it held before.
                if (!CommonUtils.isEmpty(phoneInput.getText().toString())) {
                    PelriTecMainActivity.prefillAccount = phoneInput.getText().toString();
                }
                PelriTecMainActivity.showRegister(activity);
            }
        });

        phoneInput.setHint(TextUtils.isEmpty(AppConfig.currentUser.getUserLimit().getUnameTip()) ? "请输入用户名/邮箱" : AppConfig.currentUser.getUserLimit().getUnameTip());
        pwdInput.setHint(TextUtils.isEmpty(AppConfig.currentUser.getUserLimit().getPwdTip()) ? "密码长度6到20位" : AppConfig.currentUser.getUserLimit().getPwdTip());

        // Caps typing at the configured maxima; these filters are set after the fields were
        // prefilled, so they limit later edits, and the password length check on click still
        // covers the full range.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(AppConfig.currentUser.getUserLimit().getUnameLenMax())});
        pwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(AppConfig.currentUser.getUserLimit().getPwdLenMax())});

        // Loaded after the handlers are attached; the guest handler reads the field at click time,
        // so it sees this list. A non-empty list hides registration and relabels the guest button
        // as an account chooser.
        savedAccounts = loadSavedAccounts();
        if (savedAccounts != null && savedAccounts.size() > 0) {
            signButton.setVisibility(View.GONE);
            guestLoginButton.setText("选择账号");
        }

        return rootView;
    }

    // Reads previously used device accounts, one per line, until the first empty line.
    private List<String> loadSavedAccounts() {
        String savePath;
        // Uses external storage when mounted, otherwise the app cache directory, so the same
        // relative path can resolve to different places depending on media state.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            savePath = Environment.getExternalStorageDirectory().toString();
        }else{
            savePath = activity.getCacheDir().toString();
        }

        // The file name comes from CommonUtils.md5 over a fixed string, so it is the same on every
        // call.
        String fileName = CommonUtils.md5("cid");

        String filePath = savePath + "/pelritec/" + fileName + ".txt";

        File file = new File(filePath);
        // Stays null when the file is missing, which lets the caller tell an absent file from an
        // empty one.
        List<String> accountIds = null;
        if(file.exists()){
            accountIds = new ArrayList<>();
            try {
                FileReader fr = new FileReader(file);
                BufferedReader reader = new BufferedReader(fr);
                String line;
                // readLine returns null at end of file, and TextUtils.isEmpty treats null as
                // empty, so reading stops at end of file or at the first blank line; any lines
                // after a blank one are ignored.
                while (!TextUtils.isEmpty(line = reader.readLine())) {
                    accountIds.add(line);
                }
                reader.close();
                fr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return accountIds;
    }

    /**
     * Assigned in onCreateView and used only there and in its listeners.
     */
    private ImageView pwdClearIcon;
    private ImageView phoneClearIcon;

    private Button loginButton;
    private TextView forgetPwdView;
    private Button guestLoginButton;
    private Button signButton;
}
