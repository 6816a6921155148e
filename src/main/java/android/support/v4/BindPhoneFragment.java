/*
 * Runs a dialog that binds a phone number to the current user: the user enters a number, requests
 * an SMS code, then submits the code. Requesting a code calls ApiClient.sendSmsCode. On success, a
 * main-looper Handler starts a countdown that re-posts itself each second and keeps the resend
 * button disabled until it reaches zero. Submitting calls ApiClient.resetPassword with the phone
 * and code. On success it updates AppConfig.currentUser, logs out through SdkManager, opens
 * FastJoinFragment and closes UserCenterFragment and this dialog. Callback results are moved onto
 * the UI thread, and onDetach drops pending countdown messages.
 */
package android.support.v4;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelritec.sdk.model.PelriTecResult;

/**
 * Only one instance exists, reached through getInstance. Its view fields are reassigned on each
 * onCreateView, so they always point at the latest inflated view.
 */
public final class BindPhoneFragment extends BaseDialogFragment {
    private Button nextButton;
    private TextView titleText;
    EditText phoneEdit;
    private ImageView backButton;
    EditText verCodeEdit;
    Button obtainCodeButton;
    Activity activity;
    /**
     * Created in onCreateView. onDetach reads this field without a null check, so it relies on
     * onCreateView having run first.
     */
    Handler handler;
    ProgressBar progressBar;
    /**
     * Toast text shown when the phone field is empty, both by the code-request button and by the
     * submit button.
     */
    String phoneEmptyMessage = "请填写要绑定的手机号";
    
    public static BindPhoneFragment getInstance() {
        return InstanceHolder.INSTANCE;
    }
    
    /**
     * Holder-class idiom: INSTANCE is built on the first getInstance call, and JVM class
     * initialization makes that construction happen once, even across threads.
     */
    static final class InstanceHolder {
        private static final BindPhoneFragment INSTANCE = new BindPhoneFragment();
    }
    
    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.activity = this.getActivity();
        // The layout, ids and strings are resolved by name at runtime through ResourceUtils rather
        // than through generated R constants.
        View mContentView = inflater.inflate(ResourceUtils.getIdentifier(this.getActivity(), "layout", "cx_fragment_forget_pwd_layout"), container, false);
        this.titleText = mContentView.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_forget_pwd_title"));
        this.backButton = mContentView.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_forget_pwd_back"));
        this.phoneEdit = mContentView.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_forget_pwd_phone"));
        this.verCodeEdit = mContentView.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_ver_phone"));
        this.obtainCodeButton = mContentView.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_obtain_ver_code_btn"));
        this.progressBar = mContentView.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_obtain_ver_code_progress"));
        this.nextButton = mContentView.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_ver_next_step"));
        // Counts down the resend delay one second per message
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                // A message with what == 1 is a countdown tick, and arg1 holds the seconds left.
                // For example, a tick with 60 shows "60s…" and posts 59 one second later. When a
                // tick arrives with 0, the button is re-enabled with the resend string, so the
                // wait lasts about 60 seconds.
                if (1 == msg.what) {
                    if (msg.arg1 > 0) {
                        obtainCodeButton.setEnabled(false);
                        obtainCodeButton.setText(msg.arg1 + "s后重试");
                        Message next = new Message();
                        next.what = 1;
                        next.arg1 = msg.arg1 - 1;
                        // Each tick posts the next one to this same handler. The chain stops only
                        // at zero or when onDetach removes pending messages.
                        handler.sendMessageDelayed(next, 1000L);
                    } else {
                        obtainCodeButton.setEnabled(true);
                        obtainCodeButton.setText(ResourceUtils.getIdentifier(activity, "string", "ly_forget_pwd_re_send"));
                    }
                }

            }
        };
        titleText.setText(ResourceUtils.getIdentifier(this.activity, "string", "ly_user_center_bind_phone"));
        this.phoneEdit.setHint(ResourceUtils.getIdentifier(this.activity, "string", "ly_input_bind_phone"));
        this.phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // Caps the phone number at 11 characters; the watcher below acts only when exactly that
        // many are present.
        this.phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        this.verCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });
        this.phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // Reacts only when the length equals the cap of 11 set by the filter above.
                if (11 == editable.toString().length()) {
                    if (CommonUtils.isEmpty(phoneEdit.getText().toString())) {
                        ToastUtil.showToast(activity, getString(ResourceUtils.getIdentifier(activity, "string", "ly_sign_invaild_phone")));
                    }
                }

            }
        });
        this.obtainCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (CommonUtils.isEmpty(phoneEdit.getText().toString())) {
                    ToastUtil.showToast(activity, phoneEmptyMessage);
                    phoneEdit.requestFocus();
                } else {
                    // Shows the spinner and blanks and disables the button, so it cannot be
                    // pressed again while the request is pending.
                    progressBar.setVisibility(View.VISIBLE);
                    verCodeEdit.requestFocus();
                    obtainCodeButton.setEnabled(false);
                    obtainCodeButton.setText("");
                    ApiClient.InstanceHolder.getInstance().sendSmsCode(phoneEdit.getText().toString(), 1, new SdkCallbacks.ResultCallback() {
                        @Override
                        public final void onResult(final PelriTecResult result, Bundle data) {
                            // The result is handled inside runOnUiThread because every step below
                            // touches views.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    // Restores the button before branching, so a failure leaves it
                                    // usable. On success the first countdown tick disables it
                                    // again straight away.
                                    obtainCodeButton.setText("获取验证码");
                                    obtainCodeButton.setEnabled(true);
                                    progressBar.setVisibility(View.GONE);
                                    if (result.isOK()) {
                                        ToastUtil.showToast(activity, activity.getString(ResourceUtils.getIdentifier(activity, "string", "ly_forget_pwd_send_verification_code_suc")));
                                        Message countdown = new Message();
                                        countdown.what = 1;
                                        countdown.arg1 = 60;
                                        // Starts the countdown with 60 seconds; the handler above
                                        // takes over from here.
                                        handler.sendMessage(countdown);
                                    } else {
                                        ToastUtil.showToast(activity, result.getMsg());
                                    }

                                }
                            });
                        }
                    });
                }

            }
        });
        this.nextButton.setText(ResourceUtils.getIdentifier(this.activity, "string", "ly_finish"));
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Checks the phone first, then the code, and moves focus to the first empty field,
                // so only one toast appears per click.
                if (CommonUtils.isEmpty(phoneEdit.getText().toString())) {
                    ToastUtil.showToast(activity, phoneEmptyMessage);
                    phoneEdit.requestFocus();
                } else if (CommonUtils.isEmpty(verCodeEdit.getText().toString())) {
                    ToastUtil.showToast(activity, getString(ResourceUtils.getIdentifier(activity, "string", "ly_forget_pwd_invaild_ver_code")));
                    verCodeEdit.requestFocus();
                } else {
                    // The loading dialog is shown before the request and dismissed in the callback
                    // whether the result succeeds or fails.
                    final LoadingDialog mLoading = LoadingDialog.createLoadingDialog(activity);
                    mLoading.show();
                    ApiClient client = ApiClient.InstanceHolder.getInstance();
                    String phone = phoneEdit.getText().toString();
                    String verCode = verCodeEdit.getText().toString();
                    SdkCallbacks.ResultCallback callback = new SdkCallbacks.ResultCallback() {
                        @Override
                        public final void onResult(final PelriTecResult result, Bundle data) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    mLoading.dismiss();
                                    if (result.isOK()) {
                                        // Reads the phone from the field again at callback time,
                                        // not the phone local captured before the request. Any
                                        // edit made while the request is pending is what gets
                                        // stored.
                                        AppConfig.currentUser.setMobile(phoneEdit.getText().toString());
                                        AppConfig.currentUser.setIsTrial(0);
                                        ToastUtil.showToast(activity, activity.getString(ResourceUtils.getIdentifier(activity, "string", "ly_user_center_bind_phone_success")));
                                        // After binding, the session is logged out and
                                        // FastJoinFragment is opened through the activity's
                                        // fragment manager.
                                        SdkManager.getInstance().logout(activity);
                                        FastJoinFragment.getInstance().show(activity.getFragmentManager(), null);
                                        // UserCenterFragment is dismissed only when isAdded
                                        // reports it is currently attached.
                                        if (UserCenterFragment.getInstance().isAdded()) {
                                            UserCenterFragment.getInstance().dismiss();
                                        }

                                        dismiss();
                                    } else {
                                        ToastUtil.showToast(activity, result.getMsg());
                                    }

                                }
                            });
                        }
                    };
                    // Clears vToken on the current user before resetPassword is called. The call
                    // passes an empty second argument and a null fourth argument unchanged.
                    AppConfig.currentUser.setvToken("");
                    client.resetPassword(phone, "", verCode, null, callback);
                }

            }
        });
        return mContentView;
    }

    @Override
    public final void onDetach() {
        // Removes queued countdown ticks so the handler stops updating the button once the
        // fragment has left its activity.
        if (this.handler.hasMessages(1)) {
            this.handler.removeMessages(1);
        }

        super.onDetach();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Clears both fields on each start, so the shared instance opens empty every time it is
        // shown again.
        this.phoneEdit.setText("");
        this.verCodeEdit.setText("");
    }
}
