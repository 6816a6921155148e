/*
 * Generic callback that carries an int code and an untyped data object.
 */
package com.pelritec.sdk.interfaces;

public interface IPelriTecCallBack {

	void callBack(int code, Object data);
}
