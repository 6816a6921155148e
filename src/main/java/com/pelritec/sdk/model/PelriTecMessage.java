/*
 * Pairs an int code with a message string in a mutable Serializable holder; code is 0 and msg is
 * null until set.
 */
package com.pelritec.sdk.model;

import java.io.Serializable;

public class PelriTecMessage implements Serializable {
    private String msg;
    private int code;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
   
}
