/*
 * Implements the game layer's user interface by forwarding login, logout, account switch and
 * floating-menu calls to SdkManager. Results do not come back from these calls directly. Instead,
 * SdkCallbackHandler calls the listener stored by setUserListener when login and logout events
 * arrive. Role create, role upgrade and data report calls only answer the role's own callback with
 * code 1000. userCenter and submitExtendData do nothing.
 */
package android.support.v4;

import android.app.Activity;
import android.os.Bundle;

import com.pelritec.game.interf.SGUserListenerInf;
import com.pelritec.game.interf.SGUserManagerInf;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGRoleParam;

import java.util.Map;

/**
 * 本类负责用户相关操作：登录、注销、切换账号、浮点和角色回调。
 * <p/>
 * 所有回调都通过外部监听接口 {@link SGUserListenerInf} 进行。
 *
 */
public final class UserManager implements SGUserManagerInf {

    private static UserManager instance = null;
    /**
     * Package-private static, so SdkCallbackHandler can reach it. It is null until setUserListener
     * runs, and each later call replaces the stored listener.
     */
    static SGUserListenerInf userListener;
    private UserManager() {

    }

    public static UserManager getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public final void login(Activity activity, Bundle bundle) {
        // The bundle argument is ignored, both here and in logout.
        SdkManager.getInstance().login(activity);
    }

    @Override
    public final void logout(Activity activity, Bundle bundle) {
        SdkManager.getInstance().logout(activity);
    }

    @Override
    public final void roleCreate(Activity activity, SGRoleParam roleParam) {
        // Reports success at once without passing the role data anywhere. A missing callback makes
        // this a no-op, while a null roleParam throws.
        if (roleParam.getCallBack() != null) {
            roleParam.getCallBack().onCreate(SGResult.withCode(1000));
        }
    }

    @Override
    public final void roleUpgrade(Activity activity, SGRoleParam roleParam) {
        if (roleParam.getCallBack() != null) {
            roleParam.getCallBack().onUpgrade(SGResult.withCode(1000));
        }
    }

    @Override
    public final void userCenter(Activity activity) {
    }

    @Override
    public final void setUserListener(Activity activity, SGUserListenerInf listener) {
        // Also drives changeAccount's results, since the logout and login outcomes arrive here
        // through SdkCallbackHandler.
        userListener = listener;
    }

    @Override
    public final void changeAccount(Activity activity, Bundle bundle) {
        // Called in this order, logout then login; each outcome reaches userListener separately
        // through SdkCallbackHandler.
        SdkManager.getInstance().logout(activity);
        SdkManager.getInstance().login(activity);
    }

    @Override
    public final void showProhibit(Activity activity) {
        // A static call, unlike every other SdkManager use in this class.
        SdkManager.showDialog(activity);
    }

    @Override
    public final boolean isHasUserCenter() {
        // Kept false to match userCenter, which does nothing.
        return false;
    }

    @Override
    public final void showFloatMenu(Activity activity) {
        SdkManager.getInstance().addFloatingButton(activity);
    }

    @Override
    public final void hideFloatMenu(Activity activity) {
        SdkManager.getInstance().removeFloatingButton();
    }

    @Override
    public final boolean isSupportChangeAccount() {
        // True because changeAccount is carried out as logout followed by login.
        return true;
    }

    @Override
    public final void reportOptData(Activity activity, SGRoleParam roleParam) {
        // Like roleCreate, this reports success straight back to the role's callback.
        if (roleParam.getReportDataBack() != null) {
            roleParam.getReportDataBack().onCallBack(SGResult.withCode(1000));
        }
    }

    @Override
    public final void submitExtendData(Activity activity, Bundle bundle) {

    }

    @Override
    public final void roleCreate(Activity activity, SGRoleParam roleParam, Map maps) {
        // Behaves like the two-argument form; the map is ignored.
        if (roleParam.getCallBack() != null) {
            roleParam.getCallBack().onCreate(SGResult.withCode(1000));
        }
    }

    @Override
    public final void roleUpgrade(Activity activity, SGRoleParam roleParam, Map<String, String> maps) {
        // Behaves like the two-argument form; the map is ignored.
        if (roleParam.getCallBack() != null) {
            roleParam.getCallBack().onUpgrade(SGResult.withCode(1000));
        }
    }

    static final class InstanceHolder {
        private static final UserManager instance = new UserManager();
    }

}
