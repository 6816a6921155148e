/*
 * Shows the user-centre dialog with the current account's name, user id and device id, and routes
 * taps on its icons to other dialogs. onCreateView binds the views and shows or hides the logout
 * entry from AppConfig.logoutSupported. onResume refreshes the text and icons from
 * AppConfig.currentUser and re-registers every click listener, so each return to the dialog
 * reflects account changes. The phone, password and real-name entries choose their target dialog
 * from bind state, trial status and the identify value. Logout asks for confirmation, calls
 * requestLogout, clears the stored token and user state, removes the floating button, notifies the
 * main activity's listener and shows FastJoinFragment.
 */
package android.support.v4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;

import java.util.Locale;

public final class UserCenterFragment extends BaseDialogFragment {

    private ImageView closeButton;//关闭
    private TextView userNameText;//用户名称
    private ImageView visitorImage;//游客标识
    private TextView userIdText;//用户ID
    private TextView deviceIdText;//设备ID
    private ImageView bindPhoneImage;//绑定手机处理入口
    private ImageView resetPwdImage;//重置密码入口
    private ImageView servicesImage;//服务入口
    private ImageView idCardImage;//实名认证入口
    private ImageView logoutImage;//退出登录入口

    /**
     * Same lazy holder idiom as UnbindPhoneFragment: one shared instance per class loader.
     */
    private static final class SingletonHolder {
        private static final UserCenterFragment instance = new UserCenterFragment();
    }

    /**
     * UnbindPhoneFragment calls isAdded and dismiss on this shared instance after a successful
     * unbind.
     */
    public static UserCenterFragment getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }


    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "cx_fragment_user_center_layout"), container, false);
        Activity activity=getActivity();
        closeButton = (ImageView) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_usercenter_close"));
        userNameText = (TextView) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_usercenter_textView_userName"));
        visitorImage = (ImageView) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_usercenter_img_visitor"));
        userIdText = (TextView) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_usercenter_textView_userID"));
        deviceIdText = (TextView) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_usercenter_textView_devicesID"));
        bindPhoneImage = (ImageView) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_usercenter_imageView_bindPhoe"));
        resetPwdImage = (ImageView) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_usercenter_imageView_resetPwd"));
        servicesImage = (ImageView) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_usercenter_imageView_services"));
        idCardImage = (ImageView) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_usercenter_imageView_idcard"));
        logoutImage = (ImageView) view.findViewById((ResourceUtils.getIdentifier(activity, "id", "cx_usercenter_imageView_logout")));

        // Evaluated once per view creation, so a change to AppConfig.logoutSupported takes effect
        // only the next time the view is created.
        if (AppConfig.logoutSupported) {
            logoutImage.setVisibility(View.VISIBLE);
        } else {
            logoutImage.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public final void onResume() {
        final Activity activity=getActivity();
        // trim() is called directly on the returned name and id, so both getters must return
        // non-null values here.
        String name = AppConfig.currentUser.getUserName().trim();
        String userId = AppConfig.currentUser.getIndexUid().trim();
        String deviceId = DeviceInfo.getDeviceId(activity).toLowerCase(Locale.ENGLISH);

        userNameText.setText(name);
        userIdText.setText(userId);
        deviceIdText.setText(deviceId);
        // The icon switches to the unbind drawable when the user has a bound mobile or the flag is
        // 1. The same test in the click handler below opens UnbindPhoneFragment.
        if (AppConfig.currentUser.hasBindMobile() || AppConfig.currentUser.getFlag() == 1) {
            bindPhoneImage.setImageResource(ResourceUtils.getIdentifier(activity,"drawable","cx_center_unbind"));
        }

        // INVISIBLE hides the visitor badge but keeps its layout space, unlike GONE.
        visitorImage.setVisibility(AppConfig.currentUser.isTrial() ? View.VISIBLE : View.INVISIBLE);

        // Listeners are set in onResume, so each resume replaces them; they capture the activity
        // fetched at the top of this method.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        bindPhoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.currentUser.hasBindMobile() || AppConfig.currentUser.getFlag() == 1) {
                    UnbindPhoneFragment fragment = UnbindPhoneFragment.getInstance();
                    fragment.show(activity.getFragmentManager(),null);

                } else {
                    // Without a bound phone, trial accounts get the visitor bind flow and all
                    // other accounts get the normal bind flow.
                    if(AppConfig.currentUser.isTrial()){
                        VisitorBindPhoneFragment fragment= VisitorBindPhoneFragment.getInstance();
                        fragment.show(activity.getFragmentManager(),null);
                    }else{
                        BindPhoneFragment fragment= BindPhoneFragment.getInstance();
                        fragment.show(activity.getFragmentManager(),null);
                    }
                }
            }
        });

        resetPwdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trial accounts are sent to the reset-password guide; other accounts open the
                // reset form directly.
                if (AppConfig.currentUser.isTrial()) {
                    ResetPwdGuideFragment fragment = ResetPwdGuideFragment.getInstance();
                    fragment.show(activity.getFragmentManager(),null);
                } else {
                    ResetPwdFragment fragment = ResetPwdFragment.getInstance();
                    fragment.show(activity.getFragmentManager(),null);
                }
            }
        });

        servicesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServicesFragment fragment = ServicesFragment.getInstance();
                fragment.show(activity.getFragmentManager(),null);
            }
        });

        idCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.currentUser.isTrial()) {
                    GuideBindFragment fragment=GuideBindFragment.getInstance();
                    fragment.show(activity.getFragmentManager(),null);
                } else {
                    // An identify value of "1" marks an account that is already verified, so a
                    // toast replaces AuthFragment. equals is called on the returned value, so it
                    // must be non-null.
                    if (AppConfig.currentUser.getIdentify().equals("1")) {
                        ToastUtil.showToast(activity, "该账号已实名认证");
                    } else {
                        AuthFragment fragment = AuthFragment.getInstance();
                        fragment.show(activity.getFragmentManager(),null);
                    }
                }
            }
        });

        logoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Not cancelable, so back presses and outside taps are ignored and only the two
                // buttons close the dialog.
                builder.setCancelable(false);
                builder.setTitle("退出登录");
                builder.setMessage("确定退出当前账号？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading dialog is also non-cancelable, so the user waits until
                        // requestLogout answers.
                        final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(activity);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        ApiClient.InstanceHolder.getInstance().requestLogout(new SdkCallbacks.ResultCallback() {
                            @Override
                            public void onResult(PelriTecResult result, Bundle resultData) {
                                // Cleanup runs whatever the result: the stored token is removed
                                // and the user is logged out locally even if the request failed.
                                // Only the view and fragment steps are posted to the UI thread.
                                loadingDialog.dismiss();
                                SpStorage.remove(activity, "token");
                                AppConfig.currentUser.logout();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SdkManager.getInstance().removeFloatingButton();
                                        if (PelriTecMainActivity.callBackListener != null) {
                                            // The value 3 is passed to the main activity's
                                            // callback only when a listener is registered.
                                            PelriTecMainActivity.callBackListener.callBack(3, null);
                                        }
                                        final FastJoinFragment fragment=FastJoinFragment.getInstance();
                                        fragment.show(activity.getFragmentManager(),null);
                                        dismiss();
                                    }
                                });
                            }
                        });
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }
        });

        // super.onResume runs only after the views and listeners have been refreshed.
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

}
