package com.pelritec.game.interf;

import android.os.Bundle;

import com.pelritec.game.model.SGResult;

public abstract class SGCommonResult {

	/**
	 * A result without data goes on to onComplete(SGResult, Bundle) with a null Bundle, so
	 * subclasses that override either form receive it.
	 */
	public void onComplete(SGResult result) {
		onComplete(result, null);
	}

	public void onComplete(SGResult result, Bundle data) {
	}
}
