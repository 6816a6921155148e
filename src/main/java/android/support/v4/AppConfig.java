/*
 * Holds process-wide settings and session state as public static fields. Other classes read and
 * write them directly, with no synchronization. Each field keeps its default until something
 * assigns it.
 */
package android.support.v4;

import com.pelritec.sdk.model.PelriTecUser;

public final class AppConfig {

	/**
	 * Appended to the sorted parameter string before hashing in RequestSender.buildSignedBody, so
	 * it must be set before any request is signed.
	 */
	public static String signKey = "";

	public static String gameId = "";

	public static String partner = "";

	public static String advertiseId = "";

	public static String advertiseChildId = "";

	public static boolean debugEnabled = false;

	public static int orientation = 2;

	public static String serverId = "";

	public static String channelName = "pelritec";

	public static PelriTecUser currentUser = new PelriTecUser();

	public static boolean sdkInitialized = false;

	public static boolean isTestMode = false;

	public static boolean userLoggedIn = false;

	public static boolean floatButtonShown = false;

	public static boolean logoutSupported = false;

}
