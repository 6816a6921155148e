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

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.model.PelriTecResult;

public final class ResetPwdFragment extends BaseDialogFragment {

    private ImageView backButton;
    Button sendCodeButton;
    private Button finishButton;
    EditText userNameInput;
    EditText newPwdInput;
    EditText verifyCodeInput;
    ProgressBar sendCodeProgress;

    Activity activity;
    Handler handler;
    private String userName;
    String emptyNameHint = "请填写用户名";

    /**
     * One shared instance is reused for every showing, so field contents would carry over between
     * showings if onStart did not reset them.
     */
    public static ResetPwdFragment getInstance() {
        return SingletonHolder.instance;
    }

    static final class SingletonHolder {
        private static final ResetPwdFragment instance = new ResetPwdFragment();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        View rootView = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "cx_fragment_reset_pwd_layout"), container, false);
        backButton = (ImageView) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_reset_pwd_back"));
        userNameInput = (EditText) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_resetpwd_old"));
        newPwdInput = (EditText) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_resetpwd_new"));
        verifyCodeInput = (EditText) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_resetpwd_ver"));
        sendCodeButton = (Button) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_resetpwd_ver_code_btn"));
        sendCodeProgress = (ProgressBar) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_resetpwd_ver_code_progress"));
        finishButton = (Button) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_resetpwd_finish"));
        // Counts down once per second before the code can be requested again
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 drives the resend countdown, and arg1 holds the seconds left.
                // Each message disables the button and queues the next one a second later with
                // arg1 minus one. Starting from 60 that makes 61 messages (60 down to 0), so the
                // button is blocked for about 60 seconds.
                if (1 == msg.what) {
                    if (msg.arg1 > 0) {
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setText(msg.arg1 + "s后重试");
                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = msg.arg1 - 1;
                        handler.sendMessageDelayed(message, 1000L);
                    } else {
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText(ResourceUtils.getIdentifier(activity, "string", "ly_forget_pwd_re_send"));
                    }
                }
            }
        };
        userName = SpStorage.getString(activity, "uname", "").trim();
        //限制验证码输入长度
        verifyCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isEmpty(userNameInput.getText().toString())) {
                    ToastUtil.showToast(activity, emptyNameHint);
                    userNameInput.requestFocus();
                } else {
                    sendCodeProgress.setVisibility(View.VISIBLE);
                    verifyCodeInput.requestFocus();
                    // Disabling and blanking the button while the request runs, with the progress
                    // bar shown in its place, stops a second send before the reply arrives.
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setText("");
                    ApiClient api = ApiClient.InstanceHolder.getInstance();
                    // onStart fills the user name, and it is sent as "uname".
                    String userNameText = userNameInput.getText().toString();
                    SdkCallbacks.ResultCallback callback = new SdkCallbacks.ResultCallback() {
                        @Override
                        public void onResult(final PelriTecResult result, Bundle bundle) {
                            // Views are only touched inside runOnUiThread, so this callback does
                            // not assume which thread it is called on.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The button is reset before the result is checked. On
                                    // success, the countdown message posted below disables it
                                    // again and replaces this text.
                                    sendCodeButton.setText("获取验证码");
                                    sendCodeButton.setEnabled(true);
                                    sendCodeProgress.setVisibility(View.GONE);
                                    if (result.isOK()) {
                                        ToastUtil.showToast(activity, activity.getString(ResourceUtils.getIdentifier(activity, "string", "ly_forget_pwd_send_verification_code_suc")));
                                        Message message = new Message();
                                        message.what = 1;
                                        message.arg1 = 60;
                                        // Starts the 60-second countdown at once, with no delay on
                                        // the first tick.
                                        handler.sendMessage(message);
                                    } else {
                                        ToastUtil.showToast(activity, result.getMsg());
                                    }
                                }
                            });
                        }
                    };
                    Bundle bundle = new Bundle();
                    bundle.putString("uname", userNameText);
                    new RequestSender().request(PelriTecConstant.sendRestPwdSmsLegacyUrl, bundle, new ApiClientCallback(api, callback));
                }
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: user name, then code, then new password. The first one
                // that fails shows its hint, focuses that field and stops the request.
                if (CommonUtils.isEmpty(userNameInput.getText().toString())) {
                    ToastUtil.showToast(activity, "请输入注册的用户名");
                    userNameInput.requestFocus();
                } else if (CommonUtils.isEmpty(verifyCodeInput.getText().toString())) {
                    ToastUtil.showToast(activity, "请输入验证码");
                    verifyCodeInput.requestFocus();
                } else if (!(newPwdInput.getText().toString().trim().length() >= AppConfig.currentUser.getUserLimit().getPwdLenMin() &&
                        newPwdInput.getText().toString().trim().length() <= AppConfig.currentUser.getUserLimit().getPwdLenMax())) {
                    ToastUtil.showToast(activity, "请输入6-20位新密码");
                    newPwdInput.requestFocus();
                } else {
                    // The loading dialog stays up until the callback and is dismissed before the
                    // result is handled, on success or failure.
                    final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(activity);
                    loadingDialog.show();
                    ApiClient api = ApiClient.InstanceHolder.getInstance();
                    String smsCode = verifyCodeInput.getText().toString().trim();
                    String newPwd = newPwdInput.getText().toString();
                    SdkCallbacks.ResultCallback callback = new SdkCallbacks.ResultCallback() {
                        @Override
                        public void onResult(final PelriTecResult result, Bundle bundle) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    if (result.isOK()) {
                                        ToastUtil.showToast(activity, activity.getString(ResourceUtils.getIdentifier(activity, "string", "ly_reset_pwd_success")));
                                        SdkManager.getInstance().logout(activity);
                                        FastJoinFragment.getInstance().show(activity.getFragmentManager(), null);
                                        // isAdded guards the dismiss so only an instance that is
                                        // currently added is dismissed.
                                        if (UserCenterFragment.getInstance().isAdded()) {
                                            UserCenterFragment.getInstance().dismiss();
                                        }
                                        ResetPwdFragment.this.dismiss();
                                    } else {
                                        ToastUtil.showToast(activity, result.getMsg());
                                    }
                                }
                            });
                        }
                    };
                    Bundle bundle = new Bundle();
                    if (!CommonUtils.isEmpty(AppConfig.currentUser.getToken())) {
                        bundle.putString("token", AppConfig.currentUser.getToken());
                    }
                    bundle.putString("smscode", smsCode);
                    // The new password goes through CommonUtils.md5 before it is put under
                    // "newpwd".
                    bundle.putString("newpwd", CommonUtils.md5(newPwd));
                    new RequestSender().request(PelriTecConstant.resetPwdByPhoneUrl, bundle, new ApiClientCallback(api, callback));
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        // Each countdown message queues the next, so the chain never stops by itself. Pending what
        // == 1 messages are removed here so they do not keep updating a button that has left the
        // screen.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. It refills the user-name field and clears the code and new-password
        // fields left from the last showing.
        if (!CommonUtils.isEmpty(userName)) {
            userNameInput.setText(userName);
            verifyCodeInput.requestFocus();
        } else {
            userNameInput.setText("无效账号,不能修改密码");
            verifyCodeInput.requestFocus();
        }
        verifyCodeInput.setText("");
        newPwdInput.setText("");
    }
}
