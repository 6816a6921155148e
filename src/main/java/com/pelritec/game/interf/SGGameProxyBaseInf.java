/*
 * Declares the calls a game makes into a platform proxy: forwarding of Activity lifecycle events,
 * login and logout, fixed and unfixed payment, role creation, upgrade and data reporting, user
 * center and float menu display, exit and version checks. Results of payment, role, report, exit
 * and update calls come back through the callback objects passed in. Only getUser and userCenter
 * return a value; every other method is void.
 */
package com.pelritec.game.interf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.ProductInfo;

public abstract interface SGGameProxyBaseInf {
	
	//onCreate
	public abstract void onCreate(Activity activity);
	
	//onResume
	public abstract void onResume(Activity activity);
	
	//onDestroy
	public abstract void onDestroy(Activity activity);
	
	//onPause
	public abstract void onPause(Activity activity);
	
	//onRestart
	public abstract void onRestart(Activity activity);

	//onStop
	public abstract void onStop(Activity activity);
	
	//onActivityResult
	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	
	/**
	 * Unlike the other lifecycle hooks, this one receives only the new Intent and no Activity.
	 */
	public abstract void onNewIntent(Intent data);
	
	//获取用户
	public abstract ProductInfo getUser();
	
	/**
	 * Role values, level included, are all passed as strings; type names the current operation,
	 * and the outcome goes to reportDataBack rather than a return value.
	 */
	public abstract void reportOptData(Activity activity, String roleId/*角色ID*/, String roleName/*角色名字*/, String type/*当前操作类型*/,String level/*角色等级*/, String extendStr/*扩展字符串*/, String desc, SGReportDataBackInf reportDataBack/*数据上报回调*/);
	
	//支付（定额）
	public abstract void payFixed(Context context, String payPoint, String orderCode, int rmb, int rate, String productName, SGPayCallBackInf sgPayCallBack);
    
	//支付（不定额）
	public abstract void payUnFixed(Context context, String payPoint, String orderCode, int rmb, int rate, String productName, SGPayCallBackInf sgPayCallBack);
	
	//用戶创建
	public abstract void createRole(Activity activity, String roleId/*角色ID*/, String roleName/*名字*/, String level/*角色等级*/, SGRoleOptCallBackInf sgCreateNewUserCallBack);
	
	//角色升级  
	public abstract void upgradeRole(Activity activity, String roleId/*角色ID*/, String roleName/*名字*/, String level/*角色等级*/, String extendStr/*扩展字符串*/, SGRoleOptCallBackInf sgUpgradeCallBack);
	
	//登录
	public abstract void login(Activity activity, Bundle bundle);
	
	//登出
	public abstract void logout(Activity activity, Bundle bundle);
	
	//显示用户中心
	public abstract boolean userCenter(Activity activity);
	
	//显示浮动按钮
	public abstract void showFloatMenu(Activity activity);
	
	//隐藏浮动按钮
	public abstract void hideFloatMenu(Activity activity);
	
	//退出游戏
	public abstract void exit(Activity activity, SGExitCallbackInf exitCallback);
	
	/**
	 * applicationInit and applicationDestroy take an Activity, so they can only run once an
	 * Activity exists.
	 */
	public abstract void applicationInit(Activity activity);
	
	public abstract void applicationDestroy(Activity activity);
	
	public abstract void setUserListener(Activity activity, SGUserListenerInf sgUserListenerInf);
	
	/**
	 * The result of the update check reaches updateCallback; the method itself returns nothing.
	 */
	public abstract void checkVersionUpdate(Activity activity, SGUpdateCallBackInf updateCallback);
	
	//用户角色信息
	public abstract void setUserRoleId(String roleId);
	
	/**
	 * Like setUserRoleId, these setters take strings only, so a numeric level must be converted by
	 * the caller first.
	 */
	public abstract void setUserRoleName(String roleName);
	
	public abstract void setUserRoleLevel(String level);
	
	public abstract void showProhibit(Activity activity);
	
}
