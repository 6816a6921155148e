/*
 * Process-wide static state, readable and writable by any code through public fields, with no
 * synchronization. clear() resets only part of it: location, productId, serverId, channel,
 * enableDebug, serverHasInit, meUser and both Bundles. The ad ids, platformHasInit, gameConfig,
 * order, naming and sign fields keep their values.
 */
package com.pelritec.game.model;

import android.os.Bundle;
import android.support.v4.ProductInfo;

public class SGVar {

	public static Bundle extBundle = new Bundle();
	public static String location = "";
	public static String productId = "";
	public static String advertiseId = "0"; // 广告id
	public static String adChannelChildId = "0"; // 广告子渠道id
	public static String serverId = "";
	public static String channel = "";
	public static Bundle snsChannelParameter = new Bundle();
	public static boolean platformHasInit = false;
	public static boolean serverHasInit = false;
	public static ProductInfo meUser = new ProductInfo();
	public static boolean enableDebug = false; // debug
	public static String dataAnaChannel = "";
	public static String orderID = "";
	public static String productName = "";
	public static String serverName = "";
	public static String coinName = "";
	public static String facebookAppId = "";
	public static int orientation = 2;
	public static SGGameConfig gameConfig = new SGGameConfig();
	public static String signKey = "";
	public static String version = "";
	public static String partner = "";
	public static boolean isSupportLogout = true;

	public static void clear() {
		location = "";
		productId = "";
		serverId = "";
		// snsChannelParameter is swapped for a new Bundle, while extBundle below is emptied in
		// place; code holding the old sns Bundle keeps its contents, but code holding extBundle
		// sees it empty.
		snsChannelParameter = new Bundle();
		serverHasInit = false;
		meUser = new ProductInfo();
		enableDebug = false;
		channel = "";
		extBundle.clear();
	}

}
