/*
 * Walks a guest through binding a phone: the user enters a number, requests an SMS code and then
 * submits it for verification. The send button calls ApiClient.sendSmsCode and, on success, starts
 * a countdown driven by a main-looper Handler. That handler reposts a what=1 message each second,
 * with arg1 holding the seconds left. The next button calls verifySmsCode; on success it stores
 * the phone and code in PelriTecMainActivity's static fields, shows VisitorAccountFragment and
 * dismisses the other guide and user-center dialogs. onDetach removes pending countdown messages
 * and onStart clears the inputs.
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
import com.pelritec.sdk.view.activity.PelriTecMainActivity;

/**
 * Guide user bind phone number.
 */
public final class VisitorBindPhoneFragment extends BaseDialogFragment {
    private ImageView backButton;
    EditText phoneInput;
    EditText verCodeInput;
    Button sendCodeButton;
    ProgressBar progressBar;
    private Button nextButton;
    private TextView titleView;
    /**
     * Countdown handler created in onCreateView; its messages use what 1 and carry the remaining
     * seconds in arg1.
     */
    Handler handler;
    Activity activity;
    /**
     * Toast text used by both the send and next buttons when the phone field is empty.
     */
    String emptyPhoneMessage = "请填写要绑定的手机号";

    // Holder.
    static final class InstanceHolder {
        /**
         * Created once when InstanceHolder is first loaded, so getInstance and the other
         * fragments' isAdded checks all refer to this one object.
         */
        private static final VisitorBindPhoneFragment instance
                = new VisitorBindPhoneFragment();
    }

    /**
     * Static inner class to return instance.
     *
     * @return Single VisitorBindPhoneFragment instance.
     */
    public static VisitorBindPhoneFragment getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Only delegates to BaseDialogFragment; it is called by the back button and after a successful
     * verification.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Held for toasts, resource lookups and runOnUiThread in the network callbacks.
        activity = getActivity();
        // Reuses the cx_fragment_forget_pwd_layout layout; its title and phone hint are replaced
        // below with bind-phone strings.
        View v = inflater.inflate(ResourceUtils.getIdentifier(getActivity(),
                "layout", "cx_fragment_forget_pwd_layout")
                , container, false);
        titleView = (TextView) v.findViewById(ResourceUtils.getIdentifier(activity,
                "id", "cx_forget_pwd_title"));
        backButton = (ImageView) v.findViewById(ResourceUtils.getIdentifier(activity,
                "id", "cx_forget_pwd_back"));
        phoneInput = (EditText) v.findViewById(ResourceUtils.getIdentifier(activity,
                "id", "cx_forget_pwd_phone"));
        verCodeInput = (EditText) v.findViewById(ResourceUtils.getIdentifier(activity,
                "id", "cx_ver_phone"));
        sendCodeButton = (Button) v.findViewById(ResourceUtils.getIdentifier(activity,
                "id", "cx_obtain_ver_code_btn"));
        progressBar = (ProgressBar) v.findViewById(ResourceUtils.getIdentifier(activity,
                "id", "cx_obtain_ver_code_progress"));
        nextButton = (Button) v.findViewById(ResourceUtils.getIdentifier(activity,
                "id", "cx_ver_next_step"));

        // Each tick with arg1 above 0 disables the button, shows the seconds followed by a fixed
        // suffix and posts the next tick one second later with arg1 minus 1. A tick with 0
        // re-enables the button with the resend text. Starting at 60, the button shows 60 down to
        // 1 and re-enables about 60 seconds later.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int countTime;
                if (1 == msg.what) {
                    if (msg.arg1 > 0) {
                        countTime = msg.arg1;
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setText(countTime + "s后重试");

                        // A new Message is built for each tick because the Looper recycles a
                        // delivered Message after handleMessage returns, so the incoming one must
                        // not be resent.
                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = countTime - 1;
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        sendCodeButton.setEnabled(true);
                        // setText(int) treats the looked-up id as a string resource.
                        sendCodeButton.setText(ResourceUtils.getIdentifier(activity,
                                "string", "ly_forget_pwd_re_send"));
                    }
                }
            }
        };

        titleView.setText(ResourceUtils.getIdentifier(activity,
                "string", "ly_user_center_bind_phone"));
        phoneInput.setHint(ResourceUtils.getIdentifier(activity,
                "string", "ly_input_bind_phone"));
        // Phone entry uses the phone keypad and takes at most 11 characters; the code field below
        // takes at most 8.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(11)
        });
        verCodeInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(8)
        });
        // Back closes the reset-password and bind guide dialogs when they are added, then this
        // one, so the user leaves the whole flow.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ResetPwdGuideFragment.getInstance().isAdded()) {
                    ResetPwdGuideFragment.getInstance().dismiss();
                }
                if (GuideBindFragment.getInstance().isAdded()) {
                    GuideBindFragment.getInstance().dismiss();
                }
                VisitorBindPhoneFragment.this.dismiss();
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs only when the text is exactly 11 characters long, the most the
                // filter allows.
                if (11 == s.toString().length()) {
                    if (CommonUtils.isEmpty(phoneInput.getText().toString())) {
                        ToastUtil.showToast(activity, getString(ResourceUtils.getIdentifier(activity,
                                "string", "ly_sign_invaild_phone")));
                    }
                }
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number stops here with a toast and focus back on the phone field; no
                // request is sent.
                if (CommonUtils.isEmpty(phoneInput.getText().toString())) {
                    ToastUtil.showToast(activity, emptyPhoneMessage);
                    phoneInput.requestFocus();
                } else {
                    // Before the request the button is disabled and blanked and the progress bar
                    // is shown, so it cannot be pressed again while waiting.
                    verCodeInput.requestFocus();
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setText("");
                    progressBar.setVisibility(View.VISIBLE);
                    // The phone text is sent as typed, untrimmed, with 1 as the second argument,
                    // the same value that verifySmsCode receives.
                    ApiClient.InstanceHolder.getInstance().sendSmsCode(phoneInput.getText().toString(), 1,
                            new SdkCallbacks.ResultCallback() {
                                @Override
                                public void onResult(final PelriTecResult result, Bundle extraData) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The button is restored on both outcomes; on success
                                            // the countdown's first tick disables it again right
                                            // afterwards.
                                            sendCodeButton.setText("获取验证码");
                                            sendCodeButton.setEnabled(true);
                                            progressBar.setVisibility(View.GONE);
                                            if (result.isOK()) {
                                                ToastUtil.showToast(activity,
                                                        activity.getString(ResourceUtils.getIdentifier(activity,
                                                                "string",
                                                                "ly_forget_pwd_send_verification_code_suc")));
                                                // The countdown starts at 60 seconds, and
                                                // sendMessage delivers the first tick without delay.
                                                Message message = new Message();
                                                message.what = 1;
                                                message.arg1 = 60;
                                                handler.sendMessage(message);
                                            } else {
                                                ToastUtil.showToast(activity, result.getMsg());
                                            }
                                        }
                                    });
                                }
                            }
                    );
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, phone first and then code, each with its own toast and
                // focus.
                if (CommonUtils.isEmpty(phoneInput.getText().toString())) {
                    ToastUtil.showToast(activity, emptyPhoneMessage);
                    phoneInput.requestFocus();
                } else if (CommonUtils.isEmpty(verCodeInput.getText().toString())) {
                    ToastUtil.showToast(activity, getString(ResourceUtils.getIdentifier(activity,
                            "string", "ly_forget_pwd_invaild_ver_code")));
                    verCodeInput.requestFocus();
                } else {
                    final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(activity);
                    loadingDialog.show();
                    // Verification gets the untrimmed phone text, while verifiedPhone below stores
                    // the trimmed text.
                    ApiClient.InstanceHolder.getInstance().verifySmsCode(phoneInput.getText().toString(),
                            verCodeInput.getText().toString(), 1,
                            new SdkCallbacks.ResultCallback() {
                                @Override
                                public void onResult(final PelriTecResult result, Bundle extraData) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismiss();
                                            if (result.isOK()) {
                                                // These static fields pass the trimmed phone number
                                                // and the verified code to VisitorAccountFragment. It
                                                // sends verifiedSmsCode as the code to resetPassword and
                                                // later stores verifiedPhone as the user's mobile, so
                                                // both must be set before that fragment is shown.
                                                PelriTecMainActivity.verifiedPhone
                                                        = phoneInput.getText().toString().trim();
                                                PelriTecMainActivity.verifiedSmsCode = verCodeInput.getText().toString();
                                                // The account dialog is shown before the user center
                                                // and guide dialogs are closed, each only if added,
                                                // and this dialog closes last.
                                                VisitorAccountFragment.getInstance().show(activity.getFragmentManager(), null);
                                                if (UserCenterFragment.getInstance().isAdded()) {
                                                    UserCenterFragment.getInstance().dismiss();
                                                }
                                                if (ResetPwdGuideFragment.getInstance().isAdded()) {
                                                    ResetPwdGuideFragment.getInstance().dismiss();
                                                }
                                                if (GuideBindFragment.getInstance().isAdded()) {
                                                    GuideBindFragment.getInstance().dismiss();
                                                }
                                                VisitorBindPhoneFragment.this.dismiss();
                                            } else {
                                                // On failure the server message is shown and the
                                                // inputs remain for another attempt.
                                                ToastUtil.showToast(activity, result.getMsg());
                                            }
                                        }
                                    });
                                }
                            }
                    );
                }
            }
        });
        return v;
    }

    @Override
    public void onDetach() {
        // Pending countdown ticks are removed here; otherwise the chain would keep reposting
        // itself and updating this fragment's button for up to 60 seconds after detach.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        super.onDetach();
    }

    @Override
    public void onStart() {
        // Both inputs are emptied on each start, so a reopened dialog begins blank.
        super.onStart();
        phoneInput.setText("");
        verCodeInput.setText("");
    }
}
