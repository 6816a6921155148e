/*
 * Carries a status code with a message and a localized message, and can render them as JSON. Every
 * constructor except the no-argument one, and every factory, goes through setCodeMsg, which fills
 * in missing text. Code 1000 counts as success.
 */
package com.pelritec.game.model;

import android.os.Bundle;
import android.support.v4.AppInfo;
import android.support.v4.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SGResult {

	public static SGResult succ = new SGResult(1000, "succ");
	public static SGResult unknown = new SGResult(-990000, "unknown");
	/**
	 * The no-argument constructor skips setCodeMsg, leaving code -990000 and both messages empty
	 * with no fallback text.
	 */
	private int code = -990000;
	private String msg = "";
	private String msgLocal = "";
	
	public SGResult() {
		
	}
	
	public SGResult(int code) {
		setCodeMsg(code, null, null);
	}
	
	public SGResult(int code, String msg) {
		setCodeMsg(code, msg, null);
	}
	
	public SGResult(int code, String msg, String msgLocal) {
		setCodeMsg(code, msg, msgLocal);
	}
	
	public static String jsonFormat(int code) {
		return jsonFormat(code, null, null);
	}
	
	/**
	 * Builds status, message and lang at top level plus an info object repeating status and
	 * message. For example, jsonFormat(1000) with no extraParams entry for "1000" gives message
	 * and lang both error(code:1000), with info {status:1000, message:error(code:1000)}.
	 */
	public static String jsonFormat(int code, String msg, String msgLocal) {
		Bundle data = new Bundle();
		SGResult resut = new SGResult(code, msg, msgLocal);
		data.putInt("status", resut.code);
		data.putString("message", resut.msg);
		data.putString("lang", resut.msgLocal);
		
		JSONObject jsonData = new JSONObject();
		for (String key : data.keySet()) {
			try {
				jsonData.put(key, data.get(key));
			} catch (JSONException e) {
				// A key whose value JSONObject rejects is skipped rather than failing the whole
				// result.
				continue;
			}
		}
		try {
			JSONObject subJsonData = new JSONObject();
			subJsonData.put("status", resut.code);
			subJsonData.put("message", resut.msg);
			jsonData.put("info", subJsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData.toString();
	}
	
	public static SGResult withCode(int code) {
		return new SGResult(code);
	}
	
	public static SGResult withCodeMsg(int code, String msg) {
		return new SGResult(code, msg);
	}
	
	public static SGResult withCodeMsg(int code, String msg, String msgLocal) {
		return new SGResult(code, msg, msgLocal);
	}

	public static SGResult withCodeMsgLocal(int code, String msgLocal) {
		return new SGResult(code, null, msgLocal);
	}
	
	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
	
	public String getMsgLocal() {
		return msgLocal;
	}

	public boolean isOK() {
		return code == 1000;
	}

	/**
	 * These overloads pass empty strings, not null, so msg stays empty instead of getting the
	 * error text, while msgLocal still runs through the fallback and ends as error(code:N).
	 */
	public void setCodeMsg(int code) {
		setCodeMsg(code, "");
	}
	
	public void setCodeMsg(int code, String msg) {
		setCodeMsg(code, msg, "");
	}

	public void setCodeMsg(int code, String msg, String msgLocal) {
		this.code = code;
		
		// Only a null msg gets the error(code:N) text; an empty msg is kept as given.
		if (msg == null) {
			this.msg = "error(code:" + code + ")";
		} else {
			this.msg = msg;
		}
		
		this.msgLocal = msgLocal;
		if (AppInfo.isEmpty(this.msgLocal)) {
			// fall back to a localized message looked up by code
			ServerConfig instance = ServerConfig.getInstance();
			String codeKey = Integer.toString(this.code);
			// A code missing from extraParams yields an empty string, so the next fallback, msg
			// and then the error text, applies.
			this.msgLocal = (instance.extraParams.containsKey(codeKey) ? instance.extraParams.get(codeKey) : "");
			if (AppInfo.isEmpty(this.msgLocal)) {
				this.msgLocal = this.msg;
				if (AppInfo.isEmpty(this.msgLocal)) {
					this.msgLocal = "error(code:" + code + ")";
				}
			}
		}
	}
}
