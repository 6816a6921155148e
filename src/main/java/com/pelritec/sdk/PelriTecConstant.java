/*
 * Builds the SDK's endpoint addresses once, when the class is first loaded. Two base addresses
 * come from PelriTecNativeMethod. User and account endpoints append their names directly to the
 * user base, and payment endpoints append theirs to the pay base. The fields are public static but
 * not final, and a later change to a base does not rebuild the addresses already derived from it.
 */
package com.pelritec.sdk;

import com.pelritec.sdk.utils.PelriTecNativeMethod;

public final class PelriTecConstant {
	/**
	 * These two bases must stay declared above every field that uses them, because static
	 * initializers run in textual order. An address declared earlier would be built from null,
	 * giving for example "nulllogin".
	 */
	private static String apiBase 			= PelriTecNativeMethod.getUserBaseUrl();
	private static String gameApiBase 		= PelriTecNativeMethod.getPayBaseUrl();
	/************ user ******************/		
	public static String  loginUrl			= apiBase + "login";
	public static String  logoutUrl			= apiBase + "logout";
	public static String  getUserLimitUrl	= apiBase + "getUserLimit";
	public static String  checkLoginUrl		= apiBase + "checkLogin";
	public static String  visitorUrl		= apiBase + "visitor";
	public static String  userRegUrl		= apiBase + "userReg";
	public static String  userRegisterUrl	= apiBase + "userRegister";
	public static String  setIdentifyCardUrl = apiBase + "setIdentifyCard"; //实名
	public static String  checkPhoneSmsUrl	= apiBase + "checkPhoneSms";
	public static String  checkVisitorSmsUrl 	= apiBase + "checkVisitorSms";
	public static String  sendBindSmsUrl 	= apiBase + "sendBindSms";
	public static String  sendUnbindSmsUrl 	= apiBase + "sendUnbindSms";
	public static String  sendRestPwdSmsUrl = apiBase + "sendRestPwdSms";
	/**
	 * Same path name as sendRestPwdSmsUrl, spelled in lower case.
	 */
	public static String  sendRestPwdSmsLegacyUrl = apiBase + "sendrestpwdsms";
	public static String  resetPwdByPhoneUrl = apiBase + "resetPwdByPhone";
	public static String  isIdentifyUrl = apiBase + "isindentify";
	public static String  checkRegisterUrl = apiBase + "checkRegister";
	public static String  gameForgetPwdUrl = apiBase + "gameForgetPwd";
	public static String  bindPhoneUrl = apiBase + "bindPhone";
	public static String  unbindPhoneUrl = apiBase + "unbindPhone";
	public static String  updatePwdByOldUrl = apiBase + "updatePwdByOld";

	/************ pay order *************************/
	public static String  getAccountUrl		= gameApiBase + "getAccount";
	/**
	 * Payment addresses use gameApiBase, not apiBase.
	 */
	public static String  createOrderUrl	= gameApiBase + "createOrder";
	public static String  payInitUrl		= gameApiBase + "payInit";
	public static String  payChannelsUrl	= gameApiBase + "payChannels";
	public static String  createQrUrl		= gameApiBase + "createQr";

	// 运营商类型
	public static enum SIM_TYPE {
		CMCC, CUCC, CTCC, UNKNOWN, NONE
	}
	
	/**
	 * A fixed full address that is not built from either base, so it does not follow what
	 * PelriTecNativeMethod returns.
	 */
	public static String  getRoleByUidUrl	= "http://user.stat.gamesdk.example/user/getRoleByUid";

}
