package com.pelritec.game.interf;

import android.support.v4.ResponseWrapper;
import android.support.v4.HttpHelperResponse;

public abstract class SGHttpRequestDelegate {

	public abstract void onComplete(ResponseWrapper response);
	
    /**
     * Wraps the raw response in a new ResponseWrapper before handing it to onComplete, so subclasses only
     * ever see the wrapped form.
     */
    public void response(HttpHelperResponse response) {
    	onComplete(new ResponseWrapper(response));
    }    
	
}
