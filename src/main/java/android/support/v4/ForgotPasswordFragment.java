/*
 * Handles the first step of password recovery in a dialog: the user enters an account, requests an
 * SMS code, then submits the code. Both buttons check the account length first. Sending disables
 * the button behind a progress bar while ApiClient works, and a successful send starts a 60-second
 * resend countdown made of self-reposting handler messages. onStart refills the account from the
 * stored "uname" value, and onDetach drops any countdown messages still queued.
 */
package android.support.v4;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;

/**
 * Reset step with account and SMS code; on success both trimmed values go into
 * PelriTecMainActivity's static fields and InputPasswordFragment opens.
 */
public final class ForgotPasswordFragment extends BaseDialogFragment {
    Activity activity;
    private ImageView backButton;
    Button sendCodeButton;
    ProgressBar progressBar;
    EditText phoneInput;
    EditText codeInput;
    private Button nextButton;
    private String savedUname;
    Handler countdownHandler;
    /**
     * Toast text shown whenever isAccountLengthValid fails, before any request is made.
     */
    String accountHint = "请填写6—20位账号";

    public final void dismiss() {
        super.dismiss();
    }

    // Checks the trimmed account against the user limits.
    private boolean isAccountLengthValid() {
        // Surrounding spaces are trimmed before the length is measured. Both bounds are inclusive,
        // so with a minimum of 6 and a maximum of 20, a 6-character account passes and a
        // 21-character one fails.
        String account = phoneInput.getText().toString().trim();
        return account.length() >= AppConfig.currentUser.getUserLimit().getUnameLenMin()
                && account.length() <= AppConfig.currentUser.getUserLimit().getUnameLenMax();
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        View root = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "cx_fragment_forget_pwd_layout"), container, false);
        backButton = (ImageView) root.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_forget_pwd_back"));
        phoneInput = (EditText) root.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_forget_pwd_phone"));
        codeInput = (EditText) root.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_ver_phone"));
        sendCodeButton = (Button) root.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_obtain_ver_code_btn"));
        progressBar = (ProgressBar) root.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_obtain_ver_code_progress"));
        nextButton = (Button) root.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_ver_next_step"));

        // Counts down the resend delay one second per message.
        countdownHandler = new Handler(Looper.getMainLooper()) {
            public final void handleMessage(Message message) {
                if (1 == message.what) {
                    // Messages with what 1 carry the seconds left in arg1. Each one above 0 shows
                    // that number and reposts itself with arg1 - 1 one second later. Starting at
                    // 60, the label counts from 60 to 1, and the message with 0 re-enables the
                    // button with the resend text.
                    if (message.arg1 > 0) {
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setText(message.arg1 + "s后重试");
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = message.arg1 - 1;
                        countdownHandler.sendMessageDelayed(msg, 1000);
                    } else {
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText(ResourceUtils.getIdentifier(activity, "string", "ly_forget_pwd_re_send"));
                    }
                }
            }
        };

        // Read once per onCreateView and applied on every onStart.
        savedUname = SpStorage.getString(activity, "uname", "").trim();
        // Caps the code field at 8 characters; the next step only checks that the code is not
        // empty.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        backButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ForgotPasswordFragment.this.dismiss();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (!isAccountLengthValid()) {
                    ToastUtil.showToast(activity, accountHint);
                    phoneInput.requestFocus();
                    return;
                }
                codeInput.requestFocus();
                // The button is disabled and blanked while the request runs, so the progress bar
                // sits in its place and a second tap cannot send again.
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText("");
                progressBar.setVisibility(View.VISIBLE);
                ApiClient.InstanceHolder.getInstance().sendSmsCode(phoneInput.getText().toString(), 2, new SdkCallbacks.ResultCallback() {
                    public final void onResult(PelriTecResult pelriTecResult, Bundle bundle) {
                        // The result is handled through runOnUiThread because it changes views.
                        // The button is reset on every result, so after a failure it is usable at
                        // once. On success the countdown's first message then replaces the label
                        // and disables the button again.
                        activity.runOnUiThread(new Runnable() {
                            public final void run() {
                                sendCodeButton.setText("获取验证码");
                                sendCodeButton.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                                if (!pelriTecResult.isOK()) {
                                    ToastUtil.showToast(activity, pelriTecResult.getMsg());
                                    return;
                                }
                                ToastUtil.showToast(activity, activity.getString(ResourceUtils.getIdentifier(activity, "string", "ly_forget_pwd_send_verification_code_suc")));
                                Message message = new Message();
                                message.what = 1;
                                message.arg1 = 60;
                                countdownHandler.sendMessage(message);
                            }
                        });
                    }
                });
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                String verifyCode = codeInput.getText().toString().trim();
                if (!isAccountLengthValid()) {
                    ToastUtil.showToast(activity, accountHint);
                    phoneInput.requestFocus();
                    return;
                }
                if (CommonUtils.isEmpty(verifyCode)) {
                    ToastUtil.showToast(activity, getString(ResourceUtils.getIdentifier(activity, "string", "ly_forget_pwd_invaild_ver_code")));
                    codeInput.requestFocus();
                    return;
                }
                final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(activity);
                loadingDialog.show();
                ApiClient.InstanceHolder.getInstance().verifySmsCode(phoneInput.getText().toString(), codeInput.getText().toString(), 2, new SdkCallbacks.ResultCallback() {
                    public final void onResult(PelriTecResult pelriTecResult, Bundle bundle) {
                        loadingDialog.dismiss();
                        if (!pelriTecResult.isOK()) {
                            ToastUtil.showToast(activity, pelriTecResult.getMsg());
                            return;
                        }
                        // Both values are read from the inputs again when the result arrives, so
                        // any edit made while the request ran is what gets stored.
                        PelriTecMainActivity.verifiedPhone = phoneInput.getText().toString().trim();
                        PelriTecMainActivity.verifiedSmsCode = codeInput.getText().toString().trim();
                        InputPasswordFragment.getInstance().show(activity.getFragmentManager(), null);
                    }
                });
            }
        });
        return root;
    }

    public final void onStart() {
        super.onStart();
        // Either branch clears the code box, so reopening the shared instance never shows an old
        // code. A saved account is filled in and focus goes to the code box.
        if (!CommonUtils.isEmpty(savedUname)) {
            phoneInput.setText(savedUname);
            codeInput.requestFocus();
            codeInput.setText("");
        } else {
            phoneInput.setText("");
            codeInput.setText("");
        }
    }

    public final void onDetach() {
        // Removing queued countdown messages stops the reposting chain from touching the button
        // after detach; otherwise it would keep running until it reached 0.
        if (countdownHandler.hasMessages(1)) {
            countdownHandler.removeMessages(1);
        }
        super.onDetach();
    }

    /**
     * The holder class creates the fragment the first time this is called, and every call returns
     * that same object. Its fields therefore outlive a dismiss, and onCreateView reassigns the
     * views on each show.
     */
    public static ForgotPasswordFragment getInstance() {
        return ForgotPasswordFragment.InstanceHolder.INSTANCE;
    }

    static final class InstanceHolder {
        private static final ForgotPasswordFragment INSTANCE = new ForgotPasswordFragment();
    }
}
