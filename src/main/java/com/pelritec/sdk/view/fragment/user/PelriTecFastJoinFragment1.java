package com.pelritec.sdk.view.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.O000o000;
import android.support.v4.O00O000o;
import android.support.v4.O00O00o0;
import android.support.v4.O00o0000;
import android.support.v4.O0O00o;
import android.support.v4.O0Oo00;
import android.support.v4.O0Oo000;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;

public class PelriTecFastJoinFragment1 extends O0O00o
{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(O00o0000.O000000o(getActivity(), "layout", "ly_fragment_fast_join_layout"), container, false);

        View createButton = rootView.findViewById(O00o0000.O000000o(getActivity(), "id", "ly_fast_join_btn"));
        View signButton = rootView.findViewById(O00o0000.O000000o(getActivity(), "id", "ly_fast_join_sign"));
        View loginButton = rootView.findViewById(O00o0000.O000000o(getActivity(), "id", "ly_fast_join_login"));

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final O0Oo000 dialog = O0Oo000.O000000o(getActivity());
                dialog.setCancelable(false);
                dialog.show();
                O000o000.O000000o callback = new O000o000.O000000o() {
                    @Override
                    public void O000000o(PelriTecResult result, Bundle params) {
                        dialog.dismiss();
                        if (result.isOK()) {
                            ((PelriTecMainActivity)getActivity()).onLoginResult(result);
                            // Show the welcome page as the only entry of the fragment stack
                            PelriTecMainActivity activity = (PelriTecMainActivity) getActivity();
                            activity.setMainBackgroundColor(O00o0000.O000000o(activity, "color", "ly_color_transparent"));
                            activity.gotoGameType = PelriTecWelcomeFragment.GOTO_GAME_TYPE.LOGIN_USER;
                            PelriTecWelcomeFragment welcomeFragment = new PelriTecWelcomeFragment();
                            activity.getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(O00o0000.O000000o(activity, "id", "ly_main_view"), welcomeFragment)
                                    .commitAllowingStateLoss();
                            activity.fragmentStack.clear();
                            activity.fragmentStack.add(welcomeFragment);
                        } else {
                            O0Oo00.O000000o(getActivity(), result.getMsg());
                        }
                    }
                };
                O00O000o apiClient = ((O00O000o.O000000o) null).O000000o();
                Bundle requestParams = new Bundle();
                apiClient.O000000o(requestParams);
                requestParams.putString("deviceType", "1");
                new O00O00o0().O000000o(PelriTecConstant.FAST_JOIN_URL, requestParams, apiClient.O00000Oo(callback));
            }
        });

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PelriTecMainActivity.resetState();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PelriTecMainActivity activity = (PelriTecMainActivity) getActivity();
                PelriTecAccountLoginFragment.fromFastJoin = true;
                activity.setMainBackgroundColor(O00o0000.O000000o(activity, "color", "ly_color_cc000000"));
                PelriTecAccountLoginFragment toFragment = new PelriTecAccountLoginFragment();
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(O00o0000.O000000o(activity, "id", "ly_main_view"), toFragment)
                        .commitAllowingStateLoss();

                activity.fragmentStack.add(toFragment);
            }
        });
        return rootView;
    }
}
