/*
 * Account operations that the game calls with an Activity. Login, logout, account change and
 * extended data take Bundles. Role creation, role upgrade and operation reports take an
 * SGRoleParam. The user centre and the float menu are shown or hidden on request. setUserListener
 * registers the SGUserListenerInf that has the login and logout callbacks, and isHasUserCenter and
 * isSupportChangeAccount answer capability checks.
 */
package com.pelritec.game.interf;

import android.app.Activity;
import android.os.Bundle;

import com.pelritec.game.model.SGRoleParam;

import java.util.Map;

public abstract interface SGUserManagerInf {

	public abstract void login(Activity activity, Bundle bundle);

	public abstract void logout(Activity activity, Bundle bundle);

	public abstract void roleCreate(Activity activity, SGRoleParam roleParam);

	public abstract void roleUpgrade(Activity activity, SGRoleParam roleParam);

	public abstract void userCenter(Activity activity);

	public abstract void setUserListener(Activity activity, SGUserListenerInf listener);

	public abstract void changeAccount(Activity activity, Bundle bundle);

	public abstract void showProhibit(Activity activity);

	public abstract boolean isHasUserCenter();

	public abstract void showFloatMenu(Activity activity);

	public abstract void hideFloatMenu(Activity activity);

	public abstract boolean isSupportChangeAccount();

	public abstract void reportOptData(Activity activity, SGRoleParam roleParam);

	public abstract void submitExtendData(Activity activity, Bundle bundle);

	/**
	 * Overloads of roleCreate and roleUpgrade that also carry a map of extra string key-value
	 * pairs.
	 */
	public abstract void roleCreate(Activity activity, SGRoleParam roleParam, Map<String, String> maps);

	public abstract void roleUpgrade(Activity activity, SGRoleParam roleParam, Map<String, String> maps);
}
