/*
 * The singleton entry point a game calls for init, login, pay, logout and the floating user-center
 * button. It shares state through static AppConfig flags. init sets the initialized flag that
 * login requires. The login callback sets the logged-in flag that pay, logout and the floating
 * button require, and logout clears the saved token. Result codes go to the game's callback: 1
 * init success, -1 init failure, 2 through the login listener, 3 logout.
 */
package android.support.v4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.model.PelriTecGameSetting;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;
import com.pelritec.sdk.view.activity.PelriTecPayActivity;

public final class SdkManager extends SdkLifecycleBase {
    /**
     * Set on every pay call, before any check, so it holds the last activity that asked to pay.
     */
    public static Activity currentActivity;
    /**
     * One static params object, reused and overwritten each time the floating button is added.
     */
    public static WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private WindowManager windowManager = null;
    private DraggableHideView floatingButton = null;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return SdkManagerHolder.instance;
    }

    public static void showDialog(Activity activity) {
        ProhibitFragment.getInstance().show(activity.getFragmentManager(), null);
    }

    public final void login(Activity activity) {
        // If the fast-join dialog is already attached, the call is ignored, so repeated taps do
        // not stack dialogs.
        if (!FastJoinFragment.getInstance().isAdded()) {
            if (!AppConfig.sdkInitialized) {
                int strId = ResourceUtils.getIdentifier(activity, "string", "ly_code_no_init");
                ToastUtil.showToast(activity, activity.getString(strId));
            } else {
                // Wraps the game's callback: code 2 marks the user as logged in, then every code
                // is passed on if a callback exists.
                PelriTecMainActivity.callBackListener = new IPelriTecCallBack() {
                    public final void callBack(int code, Object result) {
                        if (code == 2) {
                            AppConfig.userLoggedIn = true;
                        }

                        if (callback != null) {
                            SdkManager.this.callback.callBack(code, result);
                        }
                    }
                };
                PelriTecMainActivity.loadUserLimit(activity);
                // A saved token selects the automatic-login dialog; an empty one sends the user to
                // the fast-join dialog instead.
                String content = SpStorage.getString(activity, "token", "");
                if (!CommonUtils.isEmpty(content)) {
                    LoginingFragment.getInstance().show(activity.getFragmentManager(), null);
                } else {
                    FastJoinFragment.getInstance().show(activity.getFragmentManager(), null);
                }
            }
        }
    }

    /**
     * applySettings must run first: it sets callback and the game id and sign key that the other
     * calls rely on.
     */
    public final void init(Activity activity, PelriTecGameSetting settings, IPelriTecCallBack callBack) {
        try {
            applySettings(settings, callBack);
            ApiClient client = ApiClient.InstanceHolder.getInstance();
            client.context = activity.getApplicationContext();
            // Success is reported only through the stored callback, so a null game callback leaves
            // the initialized flag unset.
            if (callback != null) {
                AppConfig.sdkInitialized = true;
                int code = ResourceUtils.getIdentifier(activity, "string", "ly_code_init_succ");
                callback.callBack(1, activity.getString(code));
            }
        } catch (Exception e) {
            // the settings were refused before callback was set: the failure goes to the one passed in
            if (callBack != null) {
                AppConfig.sdkInitialized = false;
                int code = ResourceUtils.getIdentifier(activity, "string", "ly_code_init_err");
                callBack.callBack(-1, activity.getString(code));
            }
        }
    }

    public final void pay(Activity activity, PelriTecPayInfo info) {
        currentActivity = activity;
        // Both checks only toast and return; the game's callback hears nothing about these
        // refusals.
        if (!AppConfig.userLoggedIn) {
            int messageId = ResourceUtils.getIdentifier(activity, "string", "ly_code_no_login");
            ToastUtil.showToast(activity, activity.getString(messageId));
        } else if (CommonUtils.isEmpty(info.getCallbackUrl())) {
            int messageId = ResourceUtils.getIdentifier(activity, "string", "ly_code_param_err");
            ToastUtil.showToast(activity, activity.getString(messageId));
        } else {
            // The pay activity reports to the same game callback that init stored.
            PelriTecPayActivity.callBackListener = callback;
            Intent intent = new Intent(activity, PelriTecPayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Runs only when a button was created and a window manager captured; the shown flag is cleared
     * even if removal throws.
     */
    public final void removeFloatingButton() {
        if (floatingButton != null && windowManager != null) {
            try {
                windowManager.removeViewImmediate(floatingButton);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            AppConfig.floatButtonShown = false;
        }
    }

    public final void addFloatingButton(Activity activity) {
        // Adds the button at most once per shown state, and only after login.
        if (AppConfig.userLoggedIn && !AppConfig.floatButtonShown) {
            floatingButton = new DraggableHideView(activity);
            floatingButton.setOnClickListener(new BindAccountClickListener(this, activity));
            floatingButton.setImageResource(ResourceUtils.getIdentifier(activity, "drawable", "cx_user_center_selector"));
            windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            int screenHeight = outSize.y;
            WindowManager.LayoutParams layoutParams = SdkManager.layoutParams;
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Touches outside the button reach the game, and the button never takes key focus.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            layoutParams.x = 0;
            // Starts at the left edge, halfway down: a screen height of 1920 gives y = 960.
            layoutParams.y = screenHeight / 2;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            if (windowManager != null) {
                try {
                    windowManager.addView(floatingButton, layoutParams);
                    // The flag is set only after addView succeeds; a bad window token leaves it
                    // false, so a later call can try again.
                    AppConfig.floatButtonShown = true;
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void logout(Activity activity) {
        if (!AppConfig.userLoggedIn) {
            int code = ResourceUtils.getIdentifier(activity, "string", "ly_code_no_login");
            ToastUtil.showToast(activity, activity.getString(code));
        } else {
            // The non-cancelable loading dialog blocks the user until the logout request returns.
            LoadingDialog dialog = LoadingDialog.createLoadingDialog(activity);
            dialog.setCancelable(false);
            dialog.show();
            ApiClient api = ApiClient.InstanceHolder.getInstance();
            api.requestLogout(new SdkCallbacks.ResultCallback() {
                public final void onResult(PelriTecResult result, Bundle extra) {
                    // Dismissing the dialog and removing a window view must happen on the UI
                    // thread, so the result is posted there.
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            dialog.dismiss();
                            removeFloatingButton();
                            // With the token gone, the next login goes to the fast-join dialog,
                            // not the automatic-login one.
                            SpStorage.remove(activity, "token");
                            if (SdkManager.this.callback != null) {
                                SdkManager.this.callback.callBack(3, null);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Forwards to the base hook, which does nothing.
     */
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(activity, requestCode, resultCode, intent);
    }

    static final class SdkManagerHolder {
        private static final SdkManager instance = new SdkManager();
    }
}
