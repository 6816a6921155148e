/*
 * Base for the SDK entry point, with empty game-lifecycle hooks for subclasses to override. On
 * destroy it removes the floating button if one is showing. applySettings copies a game's settings
 * into the static AppConfig fields and keeps the game's callback. It accepts the settings only
 * when both game id and sign key are present.
 */
package android.support.v4;

import android.app.Activity;
import android.content.Intent;

import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.interfaces.IPelriTecGameLifecycle;
import com.pelritec.sdk.model.PelriTecGameSetting;

class SdkLifecycleBase implements IPelriTecGameLifecycle {
    /**
     * Set only when applySettings accepts the settings; until then it stays null, and SdkManager
     * checks it before each use.
     */
    protected IPelriTecCallBack callback;

    public void onRestart(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onCreate(Activity activity) {
    }

    /**
     * Removes the floating window view when the game's activity is destroyed, based on the shared
     * shown flag.
     */
    public void onDestroy(Activity activity) {
        if (AppConfig.floatButtonShown) {
            SdkManager.getInstance().removeFloatingButton();
        }
    }

    final void applySettings(PelriTecGameSetting settings, IPelriTecCallBack callBack) throws Exception {
        // Nothing is stored unless both values are present; otherwise the callback and every
        // AppConfig field keep their previous values and the caller gets an exception.
        if (!CommonUtils.isEmpty(settings.getGameId()) && !CommonUtils.isEmpty(settings.getSignKey())) {
            callback = callBack;
            AppConfig.gameId = settings.getGameId();
            AppConfig.signKey = settings.getSignKey();
            AppConfig.partner = settings.getPartner();
            AppConfig.debugEnabled = settings.isDebug();
            AppConfig.orientation = settings.getOrientation();
            // Optional fields become an empty string rather than null, so later string building
            // never sees null for advertise ids or channel.
            AppConfig.advertiseId = CommonUtils.isEmpty(settings.getAdvertiseId()) ? "" : settings.getAdvertiseId();
            AppConfig.advertiseChildId = CommonUtils.isEmpty(settings.getAdvertise_Child_Id()) ? "" : settings.getAdvertise_Child_Id();
            AppConfig.channelName = CommonUtils.isEmpty(settings.getChannel()) ? "" : settings.getChannel();
            AppConfig.logoutSupported = settings.isSupportLogout();
        } else {
            throw new Exception("参数异常");
        }
    }
}
