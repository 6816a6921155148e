/*
 * Shows a dialog that collects a real name and an identity number, checks both locally, and on
 * success posts them to the user-registration URL. The request also carries the static userName
 * and an MD5 of the static password. This class never assigns those two fields, so they must
 * already hold values when submit is pressed. A successful reply stores the user name, blanks the
 * stored token, passes the result to saveTokenAndNotify, and closes this dialog along with the
 * FastJoin and Register dialogs if they are showing. A failed reply only toasts the server
 * message.
 */
package android.support.v4;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;

public final class ApproveFragment extends BaseDialogFragment {
    Activity activity;
    EditText nameInput;
    EditText idInput;
    /**
     * Read at submit time for both the uname request parameter and the stored uname value.
     */
    public static String userName;
    /**
     * Only its MD5 digest is sent; the request bundle never holds the plain value.
     */
    public static String password;
    private Button submitButton;
    private ImageView backButton;
    private TextView messageText;

    /**
     * Initialization-on-demand holder: the single instance is built the first time getInstance
     * touches Holder, and JVM class initialization runs that construction once.
     */
    static final class Holder {
        private static final ApproveFragment INSTANCE = new ApproveFragment();
    }

    public static ApproveFragment getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        // Every layout and view here is found by passing a resource type and name string to
        // ResourceUtils, not through a generated R constant.
        View v = inflater.inflate(ResourceUtils.getIdentifier(activity, "layout", "cx_fragment_approve_layout"), container, false);
        backButton = (ImageView) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_approve_back"));
        messageText = (TextView) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_approve_msg"));
        nameInput = (EditText) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_approve_inputpwd_cardName"));
        idInput = (EditText) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_approve_inputpwd_cardNum"));
        submitButton = (Button) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_approve_button_submit"));
        // The text is HTML so that the two regulation titles render in crimson (#DC143C) inside
        // the surrounding notice.
        messageText.setText(Html.fromHtml("<html><body>尊敬的游戏用户：<br>你好，" +
                "根据中华人民共和国文化部<font color=\"#DC143C\">《互联网文化管理暂行规定》</font>和<font color=\"#DC143C\">" +
                "《网络游戏暂行办法》</font>对于移动游戏市场的相关规定及要求，游戏用户需要登记如下个人信息：</body></html>"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                String identify = idInput.getText().toString().trim();
                // The name must be non-empty and contain only characters from U+4E00 to U+9FA5. A
                // name with a space, a Latin letter or a middle dot fails, and the name field
                // takes focus.
                if (TextUtils.isEmpty(name) || !name.matches("[\\u4e00-\\u9fa5]+")) {
                    ToastUtil.showToast(activity, "真实姓名不合法");
                    nameInput.requestFocus();
                } else if (CommonUtils.isEmpty(identify) || !identify.matches("^[1-9][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])[0-9]{3}[0-9xX]$")) {
                    ToastUtil.showToast(activity, "请输入正确格式身份证号");
                    idInput.requestFocus();
                } else {
                    // The loading dialog cannot be cancelled, which blocks further taps until the
                    // reply dismisses it.
                    final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(activity);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    ApiClient client = ApiClient.InstanceHolder.getInstance();
                    SdkCallbacks.ResultCallback callback = new SdkCallbacks.ResultCallback() {
                        @Override
                        public void onResult(PelriTecResult pelriTecResult, Bundle bundle) {
                            // Dismissed before the outcome is checked, so the spinner closes on
                            // both success and failure.
                            loadingDialog.dismiss();
                            if (pelriTecResult.isOK()){
                                // The stored token is blanked and the submitted user name recorded
                                // before saveTokenAndNotify receives the result.
                                SpStorage.putString(activity,"token","");
                                SpStorage.putString(activity,"uname",userName);
                                ToastUtil.showToast(activity,getString(ResourceUtils.getIdentifier(activity, "string", "ly_unbind_tip")));
                                PelriTecMainActivity.saveTokenAndNotify(activity, pelriTecResult);
                                // Each singleton is dismissed only if it is currently added, so
                                // this works even when the flow did not open it.
                                if (FastJoinFragment.getInstance().isAdded()) FastJoinFragment.getInstance().dismiss();
                                if (RegisterFragment.getInstance().isAdded()) RegisterFragment.getInstance().dismiss();
                                dismiss();
                            }else {
                                ToastUtil.showToast(activity,pelriTecResult.getMsg());
                            }

                        }
                    };
                    String sign = CommonUtils.md5(password);
                    Bundle registerParams = new Bundle();
                    registerParams.putString("uname", userName);
                    registerParams.putString("password", sign);
                    registerParams.putString("src", AppConfig.gameId);
                    registerParams.putString("adChannelld", AppConfig.advertiseId);
                    registerParams.putString("cardNum",identify);
                    registerParams.putString("name",name);
                    // The reply passes through client.createAccountCallback, which wraps callback,
                    // and ends in onResult above.
                    new RequestSender().request(PelriTecConstant.userRegisterUrl,registerParams,client.createAccountCallback(callback));
                }
            }
        });
        return v;
    }

    /**
     * Both inputs are emptied every time the dialog starts, so reopening the singleton never shows
     * the previous entry.
     */
    @Override
    public final void onStart() {
        super.onStart();
        nameInput.setText("");
        idInput.setText("");
    }

}
