/*
 * Runs the unbind-phone dialog: the user enters an 11-digit number, requests an SMS code, then
 * submits the number and code to the unbind endpoint. onCreateView binds the views, builds a
 * main-looper Handler that drives a one-second countdown on the send-code button, and sets click
 * listeners that call ApiClient and post each callback's UI work through activity.runOnUiThread.
 * getInstance hands out one shared instance, so onStart clears both fields each time the dialog
 * starts, and onDetach removes pending countdown messages. On a successful unbind it clears the
 * mobile on AppConfig.currentUser, logs out through SdkManager, shows FastJoinFragment and closes
 * itself and UserCenterFragment.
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

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.model.PelriTecResult;

public final class UnbindPhoneFragment extends BaseDialogFragment {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation ensures only one is made per class loader.
     */
    private static final class SingletonHolder {
        private static final UnbindPhoneFragment instance = new UnbindPhoneFragment();
    }

    private ImageView backButton;
    private TextView titleView;

    EditText phoneEdit;
    EditText verCodeEdit;
    Button sendCodeButton;
    ProgressBar progressBar;
    private Button nextButton;
    /**
     * Handles messages with what == 1, whose arg1 carries the seconds left; assigned in
     * onCreateView and read again in onDetach.
     */
    Handler handler;
    /**
     * Shown as a toast when the phone field fails CommonUtils.isEmpty, both before sending a
     * code and before unbinding.
     */
    String hintMessage = "请填写要解绑的手机号";
    /**
     * Captured in onCreateView and used by every listener and callback for toasts, resource
     * lookups and runOnUiThread.
     */
    Activity activity;

    public static UnbindPhoneFragment getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }



    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        activity = getActivity();
        // Reuses the forget-password layout; the title, hint and button text are overwritten below
        // to suit unbinding.
        View view = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "cx_fragment_forget_pwd_layout"), container, false);
        titleView=(TextView)view.findViewById(ResourceUtils.getIdentifier(activity,"id", "cx_forget_pwd_title"));
        backButton=(ImageView)view.findViewById(ResourceUtils.getIdentifier(activity,"id", "cx_forget_pwd_back"));
        phoneEdit=(EditText)view.findViewById(ResourceUtils.getIdentifier(activity,"id", "cx_forget_pwd_phone"));
        verCodeEdit = (EditText) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_ver_phone"));
        sendCodeButton=(Button)view.findViewById(ResourceUtils.getIdentifier(activity,"id", "cx_obtain_ver_code_btn"));
        progressBar=(ProgressBar)view.findViewById(ResourceUtils.getIdentifier(activity,"id","cx_obtain_ver_code_progress"));
        nextButton=(Button)view.findViewById(ResourceUtils.getIdentifier(activity,"id","cx_ver_next_step"));
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Each what == 1 message with arg1 > 0 shows the count, keeps the button disabled
                // and posts the next message with arg1 - 1 one second later. Starting from 60, the
                // button shows 60 down to 1 over about a minute, and the message carrying 0
                // re-enables it with the resend label.
                if (1 == msg.what) {
                    if (msg.arg1 > 0) {
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setText(msg.arg1 + "s后重试");
                        Message nextMessage = new Message();
                        nextMessage.what = 1;
                        nextMessage.arg1 = msg.arg1 - 1;
                        handler.sendMessageDelayed(nextMessage, 1000);
                    } else {
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText(ResourceUtils.getIdentifier(activity,"string","ly_forget_pwd_re_send"));
                    }
                }
            }
        };

        titleView.setText("解除手机号绑定");
        phoneEdit.setHint("输入解绑的手机号");
        nextButton.setText("解绑");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // The LengthFilter caps input at 11 characters, the same length afterTextChanged checks
        // for.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs only when the text is exactly 11 characters; the invalid-phone toast
                // appears when CommonUtils.isEmpty returns true for that text.
                if (11 == editable.toString().length()) {
                    if (CommonUtils.isEmpty(phoneEdit.getText().toString())) {
                        ToastUtil.showToast(activity,getString(ResourceUtils.getIdentifier(activity,"string", "ly_sign_invaild_phone")));
                    }
                }
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isEmpty(phoneEdit.getText().toString())) {
                    ToastUtil.showToast(activity,hintMessage);
                    phoneEdit.requestFocus();

                } else {
                    // Before the request, the spinner is shown and the button is blanked and
                    // disabled so it can't be tapped again while the request is pending.
                    progressBar.setVisibility(View.VISIBLE);
                    verCodeEdit.requestFocus();
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setText("");
                    // View updates are posted through runOnUiThread so they happen on the UI
                    // thread whichever thread delivers onResult.
                    ApiClient.InstanceHolder.getInstance().sendSmsCode(phoneEdit.getText().toString(), 3, new SdkCallbacks.ResultCallback() {
                        @Override
                        public void onResult(final PelriTecResult result, Bundle resultData) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The button is restored whatever the outcome. On success the
                                    // handler message sent below is processed after this runnable,
                                    // and it disables the button again to start the 60-second
                                    // countdown.
                                    sendCodeButton.setText("获取验证码");
                                    sendCodeButton.setEnabled(true);
                                    progressBar.setVisibility(View.GONE);
                                    if (result.isOK()) {
                                        ToastUtil.showToast(activity, activity.getString(ResourceUtils.getIdentifier(activity, "string", "ly_forget_pwd_send_verification_code_suc")));
                                        Message message = new Message();
                                        message.what = 1;
                                        message.arg1 = 60;
                                        handler.sendMessage(message);
                                    } else {
                                        ToastUtil.showToast(activity,result.getMsg());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation order is phone first, then code. Each failure shows a toast and
                // focuses the offending field without sending any request.
                if (CommonUtils.isEmpty(phoneEdit.getText().toString())) {
                    ToastUtil.showToast(activity,hintMessage);
                    phoneEdit.requestFocus();
                } else if (CommonUtils.isEmpty(verCodeEdit.getText().toString())) {
                    ToastUtil.showToast(activity,getString(ResourceUtils.getIdentifier(activity,"string", "ly_forget_pwd_invaild_ver_code")));
                    verCodeEdit.requestFocus();

                } else {
                    // The loading dialog stays up until the callback dismisses it, whether the
                    // result is OK or not.
                    final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(activity);
                    loadingDialog.show();
                    ApiClient apiClient = ApiClient.InstanceHolder.getInstance();
                    String mobile = phoneEdit.getText().toString();
                    String smsCode = verCodeEdit.getText().toString();
                    SdkCallbacks.ResultCallback resultCallback = new SdkCallbacks.ResultCallback() {

                        @Override
                        public void onResult(final PelriTecResult result, Bundle resultData) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    if (result.isOK()) {
                                        // Local state changes only on success. The mobile is
                                        // cleared and the flag set to 0, the same fields
                                        // UserCenterFragment tests to decide between bind and
                                        // unbind.
                                        AppConfig.currentUser.setMobile("");
                                        AppConfig.currentUser.setFlag(0);
                                        ToastUtil.showToast(activity, "解绑成功");
                                        SdkManager.getInstance().logout(activity);
                                        // After logout, FastJoinFragment is shown, the user centre
                                        // is dismissed only if it is currently added, and this
                                        // dialog closes last.
                                        final FastJoinFragment fragment= FastJoinFragment.getInstance();
                                        fragment.show(activity.getFragmentManager(),null);
                                        if(UserCenterFragment.getInstance().isAdded()){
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
                    // The request keys are "mobile" and "smscode", plus whatever addCommonParams
                    // adds. The ApiClientCallback wraps resultCallback, so the UI only sees the
                    // final PelriTecResult.
                    Bundle params = new Bundle();
                    params.putString("mobile", mobile);
                    params.putString("smscode", smsCode);
                    apiClient.addCommonParams(params);
                    new RequestSender().request(PelriTecConstant.unbindPhoneUrl, params, new ApiClientCallback(apiClient, resultCallback));
                }
            }
        });

        return view;
    }

    @Override
    public final void onDetach() {
        // 停止验证码倒计时
        if(handler.hasMessages(1)){
            handler.removeMessages(1);
        }
        super.onDetach();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Because the instance is shared across shows, both fields are cleared every time the
        // dialog starts.
        phoneEdit.setText("");
        verCodeEdit.setText("");

    }

}
