/*
 * Callbacks that deliver the SGResult of role creation and of role upgrade, one method for each.
 */
package com.pelritec.game.interf;

import com.pelritec.game.model.SGResult;

public abstract interface SGRoleOptCallBackInf {

	public abstract void onCreate(SGResult result);

	public abstract void onUpgrade(SGResult result);
}
