/*
 * Callback base: subclasses must handle a ResponseParser, while the SGResult-plus-Bundle overload
 * does nothing unless overridden.
 */
package com.pelritec.game.interf;

import android.os.Bundle;
import android.support.v4.ResponseParser;

import com.pelritec.game.model.SGResult;

public abstract class SGCommonResultWithDataJson {

	public abstract void onComplete(ResponseParser holder);
	
	public void onComplete(SGResult result, Bundle data) {
	}
}
