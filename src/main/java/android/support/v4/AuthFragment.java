/*
 * Shows a dialog that binds a real name and an identity number to the current account. The clear
 * buttons empty their fields and the back button closes the dialog. The bind button checks the
 * name first, then the number, and posts cnname and cardnum, plus the API client's common
 * parameters, to the identity-card URL. The reply is handled on the UI thread. Success sets
 * AppConfig.currentUser's identify value to "1" and closes the dialog; failure toasts the server
 * message, or a fixed fallback when that message is empty.
 */
package android.support.v4;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.model.PelriTecResult;

public final class AuthFragment extends BaseDialogFragment {

    Activity activity;
    EditText nameInput;
    EditText idInput;
    private Button bindButton;
    private ImageView nameClearButton;
    private ImageView idClearButton;
    private ImageView backButton;

    /**
     * Holder idiom: the one AuthFragment is created on the first getInstance call and returned by
     * every call after it.
     */
    static final class Holder {
        private static final AuthFragment INSTANCE = new AuthFragment();
    }

    public static AuthFragment getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        View v = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "ly_fragment_auth_layout"), container, false);

        nameInput = (EditText) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_signin_name"));
        idInput = (EditText) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_signin_id"));
        nameClearButton = (ImageView) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_signin_name_clear"));
        idClearButton = (ImageView) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_signin_id_clear"));
        bindButton = (Button) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_auth_bind"));
        backButton = (ImageView) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_iv_back"));

        nameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                nameInput.setText("");
            }
        });

        idClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                idInput.setText("");
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                // Same name rule as the registration dialog: non-empty and only characters from
                // U+4E00 to U+9FA5. The identity field is read only after the name passes, and
                // focus is not moved on failure.
                if (TextUtils.isEmpty(name) || !name.matches("[\\u4e00-\\u9fa5]+")) {
                    ToastUtil.showToast(activity, "真实姓名不合法");
                } else {
                    String identify = idInput.getText().toString().trim();

                    // The number must be 18 characters: a nonzero digit plus five digits, a year
                    // from 1900 to 2099, a month from 01 to 12, a day from 01 to 31, three digits,
                    // then a digit or x/X.
                    if (CommonUtils.isEmpty(identify) || !identify.matches("^[1-9][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])[0-9]{3}[0-9xX]$")) {
                        ToastUtil.showToast(activity, "请输入正确格式身份证号");
                    } else {
                        final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(activity);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        final ApiClient client = ApiClient.InstanceHolder.getInstance();
                        SdkCallbacks.ResultCallback callback = new SdkCallbacks.ResultCallback() {
                            @Override
                            public final void onResult(final PelriTecResult pelriTecResult, Bundle bundle) {
                                // The reply is moved onto the UI thread before it touches the
                                // loading dialog or shows toasts, because view methods must run
                                // there.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        loadingDialog.dismiss();
                                        if (pelriTecResult.isOK()) {
                                            // Marks the in-memory current user as verified. On
                                            // success this is the only change made to that user.
                                            AppConfig.currentUser.setIdentify("1");
                                            // 绑定成功的提示
                                            ToastUtil.showToast(activity,"提交成功");
                                            dismiss();
                                        } else {
                                            // An empty or null server message is replaced by a
                                            // generic submit-failed text, so the toast is never
                                            // blank.
                                            ToastUtil.showToast(activity,TextUtils.isEmpty(pelriTecResult.getMsg()) ? "提交失败" : pelriTecResult.getMsg());
                                        }
                                    }
                                });
                            }
                        };
                        Bundle bundle = new Bundle();
                        bundle.putString("cnname", name);
                        bundle.putString("cardnum", identify);
                        // Common parameters are added to the same bundle after the two card
                        // fields, so both travel in one request.
                        client.addCommonParams(bundle);
                        // ApiClientCallback pairs the client with callback, and through it the
                        // server reply reaches onResult above.
                        new RequestSender().request(PelriTecConstant.setIdentifyCardUrl,bundle,new ApiClientCallback(client, callback));
                    }
                }
            }
        });
        return v;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
}
