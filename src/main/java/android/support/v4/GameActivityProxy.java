/*
 * Forwards the host activity's lifecycle callbacks to SdkManager, always calling the
 * EmptyActivityStub superclass first. onCreate also stores the activity in SdkCallbackHandler. It
 * then builds an SDK setting object from the global SGVar values and starts SDK initialisation
 * with that handler's callback. Any exception during that setup is reported to SGGameProxy as an
 * init failure instead of propagating.
 */
package android.support.v4;

import android.app.Activity;
import android.content.Intent;

import com.pelritec.game.SGGameProxy;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGVar;
import com.pelritec.sdk.model.PelriTecGameSetting;

/**
 * 本类是用于代理游戏Activity的生命周期。
 */
public final class GameActivityProxy extends EmptyActivityStub {

    private static GameActivityProxy instance = null;

    private GameActivityProxy() {

    }

    public static GameActivityProxy getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every override calls super before forwarding, so the stub's handling runs ahead of the
        // SDK's.
        super.onActivityResult(activity, requestCode, resultCode, data);
        SdkManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Activity activity) {
        super.onCreate(activity);
        SdkManager.getInstance().onCreate(activity);
        // Set before init is called, so the callback, which reads this field for its popup and
        // reports, already has an activity when SDK events arrive.
        SdkCallbackHandler.getInstance().activity = activity;

        try {
            PelriTecGameSetting setting = new PelriTecGameSetting();
            setting.setGameId(SGVar.productId);
            setting.setSignKey(SGVar.signKey);
            setting.setSupportLogout(SGVar.isSupportLogout);
            // Only an SGVar.orientation of exactly 1 maps to 1; every other value, 0 included,
            // becomes 2.
            if (SGVar.orientation == 1) {
                setting.setOrientation(1);
            } else {
                setting.setOrientation(2);
            }
            setting.setChannel(SGVar.channel);
            setting.setAdvertiseId(SGVar.advertiseId);
            setting.setAdvertise_Child_Id(SGVar.adChannelChildId);

            // The callback handed over here is the one whose type 1 and type -1 cases report init
            // success and failure to SGGameProxy.
            SdkManager.getInstance().init(activity, setting, SdkCallbackHandler.getInstance().callback);
        } catch (Exception ex) {
            // Uses the same -990000 code that the callback sends for an SDK-reported init failure,
            // so the game sees one failure result either way.
            SGResult result = SGResult.withCode(-990000);
            SGGameProxy.instance().initCallBack(result);
        }
    }

    @Override
    public final void onDestroy(Activity activity) {
        super.onDestroy(activity);
        SdkManager.getInstance().onDestroy(activity);
    }

    @Override
    public final void onPause(Activity activity) {
        super.onPause(activity);
        SdkManager.getInstance().onPause(activity);
    }

    @Override
    public final void onRestart(Activity activity) {
        super.onRestart(activity);
        SdkManager.getInstance().onRestart(activity);
    }

    @Override
    public final void onResume(Activity activity) {
        super.onResume(activity);
        SdkManager.getInstance().onResume(activity);
    }

    @Override
    public final void onStart(Activity activity) {
        super.onStart(activity);
        SdkManager.getInstance().onStart(activity);
    }

    @Override
    public final void onStop(Activity activity) {
        super.onStop(activity);
        SdkManager.getInstance().onStop(activity);
    }

    /**
     * Lazily created holder, as in the other managers of this package.
     */
    static final class InstanceHolder {
        private static final GameActivityProxy instance = new GameActivityProxy();
    }

}
