/*
 * Single callback fired when no third-party exit view is provided.
 */
package com.pelritec.game.interf;

public abstract interface SGExitCallbackInf {

	public abstract void onNo3rdExiterProvide();
}
