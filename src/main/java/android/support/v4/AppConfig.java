package android.support.v4;

import com.pelritec.sdk.model.PelriTecUser;

public final class AppConfig {

	public static String userId = "";

	public static String userName = "";

	public static String userAvatar = "";

	public static String userPhone = "";

	public static String sessionId = "";

	public static boolean isLoggedIn = false;

	public static int loginType = 2;

	public static String channelId = "";

	public static String channelName = "pelritec";

	public static PelriTecUser currentUser = new PelriTecUser();

	public static boolean debugMode = false;

	public static boolean isTestMode = false;

	public static boolean isInitialized = false;

	public static boolean isPaying = false;

	public static boolean isSignVerified = false;

}
