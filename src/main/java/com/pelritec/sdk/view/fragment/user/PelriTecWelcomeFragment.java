/*
 * Shows a greeting followed by the current user's name, and a button that finishes the host
 * activity. The greeting reads AppConfig.currentUser when the view is created, so a user must
 * already be set when this fragment is shown.
 */
package com.pelritec.sdk.view.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.AppConfig;
import android.support.v4.BaseSupportFragment;
import android.support.v4.ResourceUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * The page shown in PelriTecMainActivity after a fast join; its button returns to the game.
 */
public class PelriTecWelcomeFragment extends BaseSupportFragment {

    // 跳转游戏的方式
    public enum GOTO_GAME_TYPE {
        /**
         * The only value; PelriTecFastJoinFragment assigns it to the activity's gotoGameType
         * before it shows this page.
         */
        LOGIN_USER
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "ly_fragment_welcome_layout"), container, false);

        TextView welcomeText = (TextView) rootView.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "ly_welcome_text"));
        welcomeText.setText("欢迎，" + AppConfig.currentUser.getUserName());

        Button enterButton = (Button) rootView.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "ly_welcome_enter"));
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing ends the whole host activity, not just this page.
                getActivity().finish();
            }
        });
        return rootView;
    }
}
