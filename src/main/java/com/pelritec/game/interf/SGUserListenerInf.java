/*
 * Callbacks that deliver the SGResult of a login and of a logout.
 */
package com.pelritec.game.interf;

import com.pelritec.game.model.SGResult;

public abstract interface SGUserListenerInf {

	public abstract void onLogin(SGResult result);

	public abstract void onLogout(SGResult result);
}
