/*
 * Dialog that checks a stored login as soon as its view is built. It shows a non-cancelable
 * loading dialog and puts the saved token on the current user. It then adds common and SDK
 * parameters and posts them to the login-check URL. LoginCallback receives the answer and closes
 * both dialogs.
 */
package android.support.v4;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelritec.sdk.PelriTecConstant;

public final class LoginingFragment extends BaseDialogFragment {

    /*
     * 获取实例
     */
    static final class InstanceHolder {
        /**
         * Single shared instance; because the request is sent from onCreateView, each time this
         * instance's view is created a new check goes out.
         */
        private static final LoginingFragment instance = new LoginingFragment();
    }

    public static LoginingFragment getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getIdentifier(getActivity(),"layout","ly_fragment_logining_layout"), container, false);
        Activity activity = getActivity();

        LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(activity);
        // Not cancelable, so the user cannot back out while the check runs; only LoginCallback
        // dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        LoginCallback loginCallback = new LoginCallback(this, loadingDialog, activity);

        // An absent token yields the empty string, which is still set on currentUser.
        String token = SpStorage.getString(activity, "token", "");
        AppConfig.currentUser.setToken(token);
        ApiClient apiClient = ApiClient.InstanceHolder.getInstance();
        Bundle params = new Bundle();
        apiClient.addCommonParams(params);
        CommonUtils.addSdkInfo(params);
        new RequestSender().request(PelriTecConstant.checkLoginUrl, params, apiClient.createAccountCallback(loginCallback));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
