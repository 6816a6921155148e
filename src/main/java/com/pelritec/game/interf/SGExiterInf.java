/*
 * Exit contract: checks whether a third-party exit view exists, and runs the exit with an
 * SGExitCallbackInf.
 */
package com.pelritec.game.interf;

import android.app.Activity;

public abstract interface SGExiterInf {

	public abstract void exit(Activity activity, SGExitCallbackInf listener);

	public abstract boolean has3rdExitView(Activity activity);
}
