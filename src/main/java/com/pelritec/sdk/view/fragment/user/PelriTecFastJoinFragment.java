/*
 * Builds the fast join screen inside PelriTecMainActivity with three buttons, and looks up every
 * layout, view and colour id by name through ResourceUtils. The create button requests a visitor
 * account. On success it saves the token, shows PelriTecWelcomeFragment in the main view and
 * resets the activity's fragment stack to that one page. The sign button opens registration. The
 * login button swaps in the account login page and pushes it onto the stack. The host must be
 * PelriTecMainActivity, because getActivity() is cast to that class.
 */
package com.pelritec.sdk.view.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.SdkCallbacks;
import android.support.v4.ApiClient;
import android.support.v4.RequestSender;
import android.support.v4.ResourceUtils;
import android.support.v4.BaseSupportFragment;
import android.support.v4.ToastUtil;
import android.support.v4.LoadingDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;

public class PelriTecFastJoinFragment extends BaseSupportFragment
{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Ids are looked up by resource name, so a renamed resource is not caught at compile time.
        View rootView = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "ly_fragment_fast_join_layout"), container, false);

        View createButton = rootView.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "ly_fast_join_btn"));
        View signButton = rootView.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "ly_fast_join_sign"));
        View loginButton = rootView.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "ly_fast_join_login"));

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LoadingDialog dialog = LoadingDialog.createLoadingDialog(getActivity());
                // The dialog cannot be cancelled, so it stays on screen until the request callback
                // dismisses it, on success or on failure.
                dialog.setCancelable(false);
                dialog.show();
                SdkCallbacks.ResultCallback callback = new SdkCallbacks.ResultCallback() {
                    @Override
                    public void onResult(PelriTecResult result, Bundle params) {
                        dialog.dismiss();
                        if (result.isOK()) {
                            // Show the welcome page as the only entry of the fragment stack
                            PelriTecMainActivity activity = (PelriTecMainActivity) getActivity();
                            activity.setMainBackgroundColor(ResourceUtils.getIdentifier(activity, "color", "ly_color_transparent"));
                            activity.gotoGameType = PelriTecWelcomeFragment.GOTO_GAME_TYPE.LOGIN_USER;
                            PelriTecMainActivity.saveTokenAndNotify(getActivity(), result);
                            PelriTecWelcomeFragment welcomeFragment = new PelriTecWelcomeFragment();
                            // commitAllowingStateLoss lets the swap go through even when the
                            // network answer arrives after the activity has saved its state, at
                            // the risk of losing the swap if that state is later restored.
                            activity.getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(ResourceUtils.getIdentifier(activity, "id", "ly_main_view"), welcomeFragment)
                                    .commitAllowingStateLoss();
                            activity.fragmentStack.clear();
                            activity.fragmentStack.add(welcomeFragment);
                        } else {
                            // On failure the server's message is shown as a toast, and the screen
                            // stays as it was.
                            ToastUtil.showToast(getActivity(), result.getMsg());
                        }
                    }
                };
                ApiClient apiClient = ApiClient.InstanceHolder.getInstance();
                Bundle requestParams = new Bundle();
                // Common parameters go in first, then deviceType is set to "1". The answer from
                // PelriTecConstant.visitorUrl reaches the callback above through
                // apiClient.createAccountCallback.
                apiClient.addCommonParams(requestParams);
                requestParams.putString("deviceType", "1");
                new RequestSender().request(PelriTecConstant.visitorUrl, requestParams, apiClient.createAccountCallback(callback));
            }
        });

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PelriTecMainActivity.showRegister(getActivity());
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PelriTecMainActivity activity = (PelriTecMainActivity) getActivity();
                // The flag is static, so it stays true for later login page instances as well;
                // nothing in this class sets it back.
                PelriTecAccountLoginFragment.fromFastJoin = true;
                activity.setMainBackgroundColor(ResourceUtils.getIdentifier(activity, "color", "ly_color_cc000000"));
                PelriTecAccountLoginFragment toFragment = new PelriTecAccountLoginFragment();
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(ResourceUtils.getIdentifier(activity, "id", "ly_main_view"), toFragment)
                        .commitAllowingStateLoss();

                // Unlike the create path, the stack is not cleared here, so the login page is
                // added above the pages already tracked.
                activity.fragmentStack.add(toFragment);
            }
        });
        return rootView;
    }
}
