/*
 * Exit handler that offers no exit screen of its own. It reports that none exists and tells the
 * caller, through its callback, to fall back to the default exit flow.
 */
package android.support.v4;

import android.app.Activity;

import com.pelritec.game.interf.SGExitCallbackInf;
import com.pelritec.game.interf.SGExiterInf;

/**
 * 本类用于处理退出事件。
 * <p/>
 * 本渠道不提供第三方退出界面，退出交由默认实现处理。
 *
 */
public final class ExitManager implements SGExiterInf {

    private ExitManager() {

    }

    public static ExitManager getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public final void exit(Activity activity, SGExitCallbackInf listener) {
        // 没有第三方退出界面，通知调用方使用默认界面退出
        if (listener != null) {
            listener.onNo3rdExiterProvide();
        }
    }

    @Override
    public final boolean has3rdExitView(Activity activity) {
        return false;
    }

    /**
     * Holder class whose field is built the first time getInstance runs, which gives lazy
     * singleton creation guarded by class loading.
     */
    static final class InstanceHolder {
        private static final ExitManager instance = new ExitManager();
    }

}
