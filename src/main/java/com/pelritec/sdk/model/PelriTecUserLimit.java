/*
 * Holds length limits and tip texts for user names and passwords, each starting with a range of 6
 * to 20. setNameLimit and setPwdLimit parse a JSON string whose "length" is "min,max" and whose
 * "msg" is the tip, and they update the minimum, then the maximum, then the tip. A string that
 * CommonUtils.isEmpty reports as empty changes nothing.
 */
package com.pelritec.sdk.model;

import android.support.v4.CommonUtils;
import android.support.v4.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PelriTecUserLimit implements Serializable
{
	/**
	 * 用户名提示
	 */
	private String unameTip;
	
	private String pwdTip;

	private int pwdLenMax = 20;
	private int pwdLenMin = 6;

	private int unameLenMax = 20;
	private int unameLenMin = 6;

	public int getPwdLenMax()
	{
		return pwdLenMax;
	}

	public int getPwdLenMin()
	{
		return pwdLenMin;
	}

	public String getPwdTip() {
		return pwdTip;
	}

	public int getUnameLenMax()
	{
		return unameLenMax;
	}
	

	public int getUnameLenMin()
	{
		return unameLenMin;
	}

	public String getUnameTip() {
		return unameTip;
	}

	/**
	 * "length" must be "min,max", so "4,16" sets 4 and 16. A min of 0 or less keeps the old
	 * minimum. max is checked against the stored min, so "0,3" keeps min 6 and the old max.
	 */
	public void setNameLimit(String jsonString)
	{
		if (!CommonUtils.isEmpty(jsonString))
		{
			JSONObject data = JsonUtils.parseJson(jsonString);
			String length = JsonUtils.optString(data, "length", "");
			String tip = JsonUtils.optString(data, "msg", "");
			
			// "min,max"
			String[] array = length.split(",");
			// A "length" without a comma throws ArrayIndexOutOfBoundsException, and a non-number
			// throws NumberFormatException; both happen before any field changes.
			int min = Integer.valueOf(array[0]);
			int max = Integer.valueOf(array[1]);
			
			
			if (min > 0) {
				setUnameLenMin(min);
			}
			
			if(max > 0 && max >= getUnameLenMin()) {
				setUnameLenMax(max);
			}
			
			// The tip is stored even when "msg" is absent, using the "" fallback passed to
			// optString.
			setUnameTip(tip);

		}
		
	}

	public void setPwdLenMax(int pwdLenMax) {
		this.pwdLenMax = pwdLenMax;
	}

	public void setPwdLenMin(int pwdLenMin) {
		this.pwdLenMin = pwdLenMin;
	}
	
	/**
	 * Applies the same rules as setNameLimit to the password fields, so "8,16" sets a minimum of 8
	 * and a maximum of 16.
	 */
	public void setPwdLimit(String jsonString)
	{
		if (!CommonUtils.isEmpty(jsonString))
		{
			JSONObject data = JsonUtils.parseJson(jsonString);
			String length = JsonUtils.optString(data, "length", "");
			String tip = JsonUtils.optString(data, "msg", "");
			
			// "min,max"
			String[] array = length.split(",");
			int min = Integer.valueOf(array[0]);
			int max = Integer.valueOf(array[1]);
			
			if (min > 0) {
				setPwdLenMin(min);
			}
			
			// The maximum is compared with the minimum that was just set. For example, "10,8"
			// raises the minimum to 10 and keeps the old maximum, since 8 < 10.
			if(max > 0 && max >= getPwdLenMin()) {
				setPwdLenMax(max);
			}
			
			setPwdTip(tip);

		}
	}

	public void setPwdTip(String pwdTip) {
		this.pwdTip = pwdTip;
	}

	public void setUnameLenMax(int unameLenMax) {
		this.unameLenMax = unameLenMax;
	}

	public void setUnameLenMin(int unameLenMin) {
		this.unameLenMin = unameLenMin;
	}
	
	
	public void setUnameTip(String unameTip) {
		this.unameTip = unameTip;
	}
}
