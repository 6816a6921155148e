package com.pelritec.game.interf;

import android.os.Bundle;
import android.support.v4.O00OO0O;

import com.pelritec.game.model.SGResult;

public abstract class SGCommonResultWithDataJson {

	public abstract void onComplete(O00OO0O holder);
	
	/**
	 * Optional overload. The default does nothing, so subclasses override it only when they need
	 * it.
	 */
	public void onComplete(SGResult result, Bundle data) {
	}
}
