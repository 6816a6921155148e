package com.pelritec.game.interf;

import android.support.v4.O00OOo;
import android.support.v4.O00OOo0;

public abstract class SGHttpRequestDelegate {

	public abstract void onComplete(O00OOo response);
	
    /**
     * Wraps the raw response in a new O00OOo before handing it to onComplete, so subclasses only
     * ever see the wrapped form.
     */
    public void response(O00OOo0 response) {
    	onComplete(new O00OOo(response));
    }    
	
}
