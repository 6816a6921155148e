/*
 * Holds the signed-in account's state as mutable fields. update copies fields from an
 * ApiResponseParser reply only when the result is OK and carries a uid, and updateToken touches
 * only the token. logout blanks the identity fields and also switches off the static
 * AppConfig.isTestMode flag. Trial status has two sources: isTrial() tests the user name prefix,
 * while getIsTrial returns the number stored from the reply.
 */
package com.pelritec.sdk.model;

import android.support.v4.AppConfig;
import android.support.v4.CommonUtils;
import android.support.v4.ApiResponseParser;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

public class PelriTecUser implements Serializable {

	private String uid;
	private String userName;
	private String mobile;
	private String token;
	private String password;
	private String updateTime;
	private String roleGameUid;
	private String roleGameName;
	private String roleGameLevel;
	private String vToken;
	private String indexUid;
	private int    flag;
	
	/**
	 * Starts as "0", and logout restores "0".
	 */
	private String identify = "0";
	private int    blance = 0;
	private int    isTrial = 0;
	/**
	 * Created together with the user and never replaced here, since this class has no setter for
	 * it; logout leaves it as it is.
	 */
	private PelriTecUserLimit userLimit = new PelriTecUserLimit();

	public int getBlance() {
		return blance;
	}
	
	public int getFlag() {
		return flag;
	}
	/**
	 * @return the identify
	 */
	public String getIdentify() {
		return identify;
	}

	public String getIndexUid() {
		return indexUid;
	}

	public int getIsTrial() {
		return isTrial;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPassword() {
		return password;
	}

	public String getRoleGameLevel() {
		return roleGameLevel;
	}

	public String getRoleGameName() {
		return roleGameName;
	}

	public String getRoleGameUid() {
		return roleGameUid;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	
	public String getUpdateTime() {
		return updateTime;
	}

	public PelriTecUserLimit getUserLimit() {
		return userLimit;
	}

	public String getUserName() {
		// Expects userName to be set. A name starting with "ly", in any case, loses those two
		// characters: "LY1234" gives "1234", while "abc" is returned unchanged.
		if(userName.toLowerCase(Locale.ENGLISH).startsWith("ly"))
		{
			return userName.substring(2,userName.length());
		}
		return userName;		
	}

	public String getvToken() {
		return vToken;
	}

	/**
	 * Returns true unless CommonUtils.isEmpty reports true for the mobile.
	 */
	public boolean hasBindMobile() {
		if (CommonUtils.isEmpty(this.mobile)) {
			return false;
		} else {
			return true;
		}
	}
	
	public boolean isTrial()
	{
		// Depends only on the name prefix, not on the isTrial field set from is_trial.
		return userName.toLowerCase(Locale.ENGLISH).startsWith("ly");
	}

	public void logout() {
		// password, updateTime, roleGameLevel, vToken, blance and userLimit are left untouched.
		this.uid = "";
		this.indexUid = "";
		this.userName = "";
		this.mobile = "";
		this.token = "";
		this.roleGameUid = "";
		this.roleGameName = "";
		this.isTrial = 0;
		this.flag  = 0;
		this.identify = "0";
		// This is a static flag, so the reset applies to the whole process, not only to this user.
		AppConfig.isTestMode = false;
	}
	
	public void setBlance(int blance) {
		this.blance = blance;
	}
	
	public void setFlag(int flag)
	{
		this.flag = flag;
	}
	
	public void setIdentify(String identify) {
		this.identify = identify;
	}


	public void setIndexUid(String indexUid) {
		this.indexUid = indexUid;
	}

	public void setIsTrial(int isTrial) {
		this.isTrial = isTrial;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	

	public void setRoleGameLevel(String roleGameLevel) {
		this.roleGameLevel = roleGameLevel;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setvToken(String vToken) {
		this.vToken = vToken;
	}

	@Override
	public String toString() {
		// Leaves out indexUid, flag and identify. userLimit prints with Object's default toString,
		// because PelriTecUserLimit does not override it.
		return "LinYouUser [uid=" + uid + ", userName=" + userName
				+ ", mobile=" + mobile + ", token=" + token + ", password="
				+ password + ", updateTime=" + updateTime + ", roleGameUid="
				+ roleGameUid + ", roleGameName=" + roleGameName
				+ ", roleGameLevel=" + roleGameLevel + ", vToken=" + vToken
				+ ", blance=" + blance + ", isTrial=" + isTrial
				+ ", userLimit=" + userLimit + "]";
	}

	/**
	 * 更新用户信息
	 * 
	 * @param parser
	 */
	public void update(ApiResponseParser parser) {
		// With cleanMode false, a failed reply keeps the previous user data.
		update(parser, false);
	}
	
	public void updateToken(ApiResponseParser parser, boolean cleanMode) {
		// Only the token changes, and only on an OK result. Unlike update, the new value is stored
		// even when it is empty.
		if (parser.result.isOK()) {			
			this.token = parser.getString("token", ""); 
		} 
		
	}

	/**
	 * 更新用户信息
	 * 
	 * @param parser
	 * @param cleanMode 更新失败时是否清空用户信息
	 */
	public void update(ApiResponseParser parser, boolean cleanMode) {
		// Leaves every field untouched unless the result is OK and the uid passes the
		// CommonUtils.isEmpty check. In that case, cleanMode decides whether logout runs.
		if (!parser.result.isOK()||CommonUtils.isEmpty(parser.getString("uid", ""))) {
			if (cleanMode) {
				logout();
			}
			return;
		}
		
		this.uid = parser.getString("uid", ""); 
		this.userName = parser.getString("uname", "");
		// Set to fixed text, not to a value from the reply.
		this.indexUid = "验证账号后获取";
		this.mobile = parser.getString("mobile", "");
		// flag and token keep their previous values when the reply's value fails the
		// CommonUtils.isEmpty check. A non-numeric flag throws NumberFormatException.
		if(!CommonUtils.isEmpty(parser.getString("flag", "")))
		{
			this.flag = Integer.parseInt(parser.getString("flag", ""));
		}
		if(!CommonUtils.isEmpty(parser.getString("token", "")))
		{
			this.token = parser.getString("token", "");
		}
		// Checked with TextUtils.isEmpty, and an empty value keeps the previous identify.
		String id = parser.getString("identify", "");
		if (!TextUtils.isEmpty(id)) {
			this.identify = id;
		}
		
		try {
			// Any parse failure, including a missing key or a value such as "12.5", sets the
			// balance to 0.
			this.blance =Integer.parseInt(parser.getString("balance", ""));
		} catch (Exception e) {
			this.blance = 0;
		}
		// Unlike balance, this parse is not guarded. A missing key parses the default "0", but a
		// non-numeric value throws after the fields above have already been assigned.
		this.isTrial = Integer.parseInt(parser.getString("is_trial", "0"));
		this.updateTime = CommonUtils.getTimestamp();
		// roleGameUid and roleGameName are reset on every successful update, while roleGameLevel
		// keeps its value.
		this.roleGameUid = "";
		this.roleGameName = "";
	} 
}
