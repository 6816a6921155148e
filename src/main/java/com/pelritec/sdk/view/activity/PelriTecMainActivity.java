/*
 * Hosts the SDK's account screens in ly_main_view and reports successful logins to the static
 * callBackListener with code 2. On creation the "action" extra picks the flow; by default a stored
 * token leads to token login and no token leads to the fast-join fragment. Before either screen
 * appears, the user-name and password limits are fetched once. On success they are cached in the
 * "ly_user_limit" preferences, and on failure they are restored from that cache. fragmentStack
 * mirrors the fragments placed in ly_main_view so the back key can step to the previous one. Login
 * results go through saveTokenAndNotify or onLoginResult, which store the token and close the
 * activity.
 */
package com.pelritec.sdk.view.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.SdkCallbacks;
import android.support.v4.ApiClient;
import android.support.v4.AppConfig;
import android.support.v4.CommonUtils;
import android.support.v4.SpStorage;
import android.support.v4.ResourceUtils;
import android.support.v4.BaseFragmentActivity;
import android.support.v4.LoadingDialog;
import android.support.v4.LoginingFragment;
import android.support.v4.RegisterFragment;
import android.support.v4.ForgotPasswordFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.model.PelriTecUserLimit;
import com.pelritec.sdk.view.fragment.user.PelriTecFastJoinFragment;
import com.pelritec.sdk.view.fragment.user.PelriTecWelcomeFragment;

import java.util.ArrayList;

/**
 * 主界面视图
 */
public class PelriTecMainActivity extends BaseFragmentActivity {

    private View mainView;
    private boolean limitsRequested=false;

    /**
     * Shared by every instance and set from outside; it is only called after a successful login,
     * and a null value skips notification.
     */
    public static IPelriTecCallBack callBackListener;
    public static String guestAccountId = "";
    public static String prefillAccount = "";
    /**
     * Set to true once the first limit fetch completes, whether it succeeded or failed, so later
     * calls skip the network request for the rest of the process.
     */
    public static boolean userLimitLoaded = false;
    /**
     * Left null unless set elsewhere; saveTokenAndNotify finishes this activity only while it is
     * null.
     */
    public PelriTecWelcomeFragment.GOTO_GAME_TYPE gotoGameType; //跳转游戏的方式
    public static String verifiedPhone;
    public static String verifiedSmsCode;

    public String presetAccount,presetPassword;
    public boolean loggedIn = false;

    /**
     * The last element is the fragment currently shown. resetToMain clears it to a single entry,
     * and onBackPressed pops it.
     */
    public ArrayList<Fragment> fragmentStack = new ArrayList<>();//存放Fragment的对象

    /**
     * Static form of the limit loading in handleAction, usable from any Activity; it performs the
     * same fetch and caching but navigates nowhere afterwards.
     */
    public static void loadUserLimit(Activity activity){
        if (!userLimitLoaded){
            // The dialog cannot be cancelled, so the user is blocked until the fetch callback
            // dismisses it.
            final LoadingDialog loadingDialog =LoadingDialog.createLoadingDialog(activity);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            ApiClient.InstanceHolder.getInstance().fetchUserLimit(new SdkCallbacks.ResultCallback(){
                @Override
                public void onResult(final PelriTecResult result, Bundle extras) {
                    // The callback may arrive off the UI thread, so the dialog dismissal and
                    // preference work are moved onto the activity's UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            SharedPreferences spf= activity.getSharedPreferences("ly_user_limit", activity.MODE_PRIVATE);
                            // After a successful fetch, the current user's limits are copied into
                            // preferences so that a later failed fetch has values to fall back on.
                            if (result.isOK()){
                                SharedPreferences.Editor editor= spf.edit();
                                editor.putString("unameTip",AppConfig.currentUser.getUserLimit().getUnameTip());
                                editor.putString("pwdTip",AppConfig.currentUser.getUserLimit().getPwdTip());
                                editor.putInt("unameLenMin",AppConfig.currentUser.getUserLimit().getUnameLenMin());
                                editor.putInt("unameLenMax",AppConfig.currentUser.getUserLimit().getUnameLenMax());
                                editor.putInt("pwdLenMin",AppConfig.currentUser.getUserLimit().getPwdLenMin());
                                editor.putInt("pwdLenMax",AppConfig.currentUser.getUserLimit().getPwdLenMax());
                                editor.apply();
                            }else{
                                // -1 marks an empty cache; in that case the current limits are
                                // left untouched. With a cached unameLenMin of 4, the user's
                                // minimum becomes 4, and the defaults of 6 and 20 apply only to
                                // keys that are individually missing.
                                int tempLen= spf.getInt("unameLenMin",-1);
                                if (-1 != tempLen){
                                    PelriTecUserLimit userLimit= AppConfig.currentUser.getUserLimit();
                                    userLimit.setUnameTip(spf.getString("unameTip","请输入用户名/邮箱"));
                                    userLimit.setPwdTip(spf.getString("pwdTip","密码长度6到20位"));
                                    userLimit.setUnameLenMax(spf.getInt("unameLenMax",20));
                                    userLimit.setUnameLenMin(spf.getInt("unameLenMin",6));
                                    userLimit.setPwdLenMax(spf.getInt("pwdLenMax",20));
                                    userLimit.setPwdLenMin(spf.getInt("pwdLenMin",6));
                                }
                            }
                            // This is also reached on failure with an empty cache, so a failed
                            // fetch is never retried through this path.
                            userLimitLoaded= true;
                        }
                    });
                }
            });
        }
    }

    /**
     * The token is saved before the result is checked, so it is stored even when the login failed;
     * only success notifies the listener and may close the activity.
     */
    public static void saveTokenAndNotify(Activity activity,PelriTecResult result){
        SpStorage.putString(activity, "token", AppConfig.currentUser.getToken());
        if (result.isOK()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != callBackListener){
                        callBackListener.callBack(2,AppConfig.currentUser);
                    }
                    // a login over this activity ends it, but for its fast join, which goes on to the welcome page
                    if (activity instanceof PelriTecMainActivity && null == ((PelriTecMainActivity) activity).gotoGameType){
                        activity.finish();
                    }
                }
            });
        }
    }
    /**
     * Shows the shared LoginingFragment instance with no tag through the platform fragment
     * manager, not the support one used for ly_main_view.
     */
    public void showTokenLogin(){
        LoginingFragment.getInstance().show(getFragmentManager(), null);
    }
    public static void showRegister(Activity activity){
        RegisterFragment.getInstance().show(activity.getFragmentManager(), null);
    }

    public static void showForgetPassword(Activity activity){
        ForgotPasswordFragment.getInstance().show(activity.getFragmentManager(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdentifier(this, "layout", "ly_activity_main_layout"));

        // Keeps the keyboard hidden on entry and resizes the window when the keyboard does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mainView= findViewById(ResourceUtils.getIdentifier(this, "id", "ly_main_view"));

        // A missing extra reads as 0 and so falls to the default branch. Actions 1 to 4 never
        // reach handleAction, so they skip both the limit fetch and any fragment setup.
        int action= getIntent().getIntExtra("action",0);
        switch (action) {
            case 1:
                showTransparentBackground();
                break;
            case 2:
                AppConfig.currentUser.isTrial();
                break;
            case 3:
            case 4:
                break;
            default:
                // No saved token leads to handleAction(1) and then the fast-join screen; a saved
                // token leads to handleAction(2) and then token login.
                if (CommonUtils.isEmpty(SpStorage.getString(this, "token", ""))) {
                    handleAction(1);
                } else {
                    handleAction(2);
                }
                break;
        }

    }

    public final void showTransparentBackground(){
        setMainBackgroundColor(ResourceUtils.getIdentifier(this,"color","ly_color_transparent"));
    }

    /**
     * Takes a color resource id rather than a color value; it is resolved with getColor inside the
     * posted runnable, so callers on any thread can use it.
     */
    public final void setMainBackgroundColor(final int color){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainView.setBackgroundColor(getResources().getColor(color));
            }
        });
    }

    /**
     * Action 2 means token login and any other value resets to fast join. When the limits are not
     * yet loaded, navigation waits until the fetch callback has applied them.
     */
    private void handleAction(int action){
        if (userLimitLoaded){
            if (2 != action){
                resetToMain();
            }else{
                showTokenLogin();
            }
        }else{
            final LoadingDialog loadingDialog =LoadingDialog.createLoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            ApiClient.InstanceHolder.getInstance().fetchUserLimit(new SdkCallbacks.ResultCallback(){
                @Override
                public void onResult(final PelriTecResult result, Bundle extras) {
                    PelriTecMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            SharedPreferences spf= PelriTecMainActivity.this.getSharedPreferences("ly_user_limit", PelriTecMainActivity.this.MODE_PRIVATE);
                            if (result.isOK()){
                                SharedPreferences.Editor editor= spf.edit();
                                editor.putString("unameTip",AppConfig.currentUser.getUserLimit().getUnameTip());
                                editor.putString("pwdTip",AppConfig.currentUser.getUserLimit().getPwdTip());
                                editor.putInt("unameLenMin",AppConfig.currentUser.getUserLimit().getUnameLenMin());
                                editor.putInt("unameLenMax",AppConfig.currentUser.getUserLimit().getUnameLenMax());
                                editor.putInt("pwdLenMin",AppConfig.currentUser.getUserLimit().getPwdLenMin());
                                editor.putInt("pwdLenMax",AppConfig.currentUser.getUserLimit().getPwdLenMax());
                                editor.apply();
                            }else{
                                int tempLen= spf.getInt("unameLenMin",-1);
                                if (-1 != tempLen){
                                    PelriTecUserLimit userLimit= AppConfig.currentUser.getUserLimit();
                                    userLimit.setUnameTip(spf.getString("unameTip","请输入用户名/邮箱"));
                                    userLimit.setPwdTip(spf.getString("pwdTip","密码长度6到20位"));
                                    userLimit.setUnameLenMax(spf.getInt("unameLenMax",20));
                                    userLimit.setUnameLenMin(spf.getInt("unameLenMin",6));
                                    userLimit.setPwdLenMax(spf.getInt("pwdLenMax",20));
                                    userLimit.setPwdLenMin(spf.getInt("pwdLenMin",6));
                                }
                            }
                            userLimitLoaded= true;
                            // Navigation runs only after the limits are stored or restored, so the
                            // screen that opens sees the final values.
                            if (2== action){
                                showTokenLogin();
                            }else{
                                resetToMain();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Works like saveTokenAndNotify, but on success it always finishes, whatever gotoGameType
     * holds.
     */
    public final void onLoginResult(PelriTecResult result){
        SpStorage.putString(PelriTecMainActivity.this, "token", AppConfig.currentUser.getToken());
        if (result.isOK()){
            PelriTecMainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != callBackListener){
                        callBackListener.callBack(2,AppConfig.currentUser);
                    }
                    finish();
                }
            });
        }
    }

    /**
     * Clearing the stack makes fast join the only entry, so a back press then closes the activity.
     * commitAllowingStateLoss lets this run from the asynchronous fetch callback even after the
     * state has been saved.
     */
    public final void resetToMain(){
        fragmentStack.clear();
        setMainBackgroundColor(ResourceUtils.getIdentifier(this,"color","ly_color_transparent"));
        PelriTecFastJoinFragment fragment = new PelriTecFastJoinFragment();
        getSupportFragmentManager().beginTransaction().replace(ResourceUtils.getIdentifier(this, "id", "ly_main_view"), fragment).commitAllowingStateLoss();
        fragmentStack.add(fragment);
    }

    @Override
    public void finish() {
        super.finish();
        // The stack is emptied so that a back press arriving after finish does nothing.
        fragmentStack.clear();
        overridePendingTransition(-1,-1);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // An empty stack ignores the back key entirely.
        if (fragmentStack.size()>0) {
            if (null != getCurrentFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // With one entry the default back handling closes the activity.
            if (1 == fragmentStack.size()){
                super.onBackPressed();
            } else {
                // Steps back by one entry: with a stack of A, B, C, fragment B replaces C and the
                // stack becomes A, B. The earlier fragment instance is reused, not recreated.
                Fragment fragment = fragmentStack.get(fragmentStack.size() - 2);
                getSupportFragmentManager().beginTransaction().replace(ResourceUtils.getIdentifier(this, "id", "ly_main_view"), fragment).commitAllowingStateLoss();
                fragmentStack.remove(fragmentStack.size() - 1);
            }
        }

    }
}
