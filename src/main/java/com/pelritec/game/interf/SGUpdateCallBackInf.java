/*
 * Single callback that hands over an UpdateInfo result.
 */
package com.pelritec.game.interf;

import com.pelritec.game.model.UpdateInfo;

public abstract interface SGUpdateCallBackInf {

	public abstract void onResult(UpdateInfo info);
}
