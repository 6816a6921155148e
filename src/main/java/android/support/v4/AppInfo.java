/*
 * Keeps app facts (version name, label, package name) in static fields and supplies helpers for
 * timestamps, empty checks and lowercase MD5 hex. init must run first with a non-null context.
 * Until then getPackageName returns "" and the getters query the package manager on each call
 * instead of returning a stored value. init stores the version, then the label, then the package
 * name, and then asks DeviceInfo for the device id.
 */
package android.support.v4;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

@SuppressLint({"DefaultLocale", "NewApi"})
public final class AppInfo {
    protected static boolean debugMode = false;
    private static String appVersion = "";
    private static String appLabel = "";
    private static String packageName = "";
    private static ProgressDialog progressDialog = null;


    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(String text) {
        // equalsIgnoreCase("") is true only for a zero-length string, so a string of spaces counts
        // as non-empty.
        return (text == null || text.equalsIgnoreCase(""));
    }


    public static String getTimestamp() {
        // Whole seconds since the epoch as a decimal string; integer division drops the
        // milliseconds, so 12345678 ms becomes "12345".
        return Long.valueOf(System.currentTimeMillis() / 1000l).toString();
    }

    /**
     * 获取App的版本号
     */
    public static String getAppVersion(Context context) {
        String result = "";
        // The package manager is queried only while no version is stored; a null context with
        // nothing stored returns "". The result is not written back here, because init does that.
        if (isEmpty(appVersion) && context != null) {
            try {
                String appPackageName = context.getPackageName();
                // If versionName is null, null is returned; any lookup failure leaves "".
                result = context.getPackageManager().getPackageInfo(appPackageName, 0).versionName;
            } catch (Exception e) {
            }
        } else {
            result = appVersion;
        }
        return result;
    }

    /**
     * 获得App的应用名
     */
    private static String getAppLabel(Context context) {
        String result = "";
        if (isEmpty(appLabel)) {
            try {
                PackageManager packageManager = context.getPackageManager();

                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                // getApplicationLabel returns a CharSequence, so a label that is not a String
                // makes the cast throw. That exception is swallowed and "" is returned, as it is
                // for a null context.
                result = (String) packageManager.getApplicationLabel(applicationInfo);
            } catch (Exception e) {
            }
        } else {
            result = appLabel;
        }
        return result;
    }


    public static String encodeMd5(String text) {
        return AppInfo.md5Hex(text);
    }

    private static String md5Hex(String text) {
        String result = null;
        StringBuilder sb = new StringBuilder(32);

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] data = digest.digest(text.getBytes("utf-8"));
            for (byte d : data) {
                // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps a leading
                // zero: byte 0x0A gives "10A" and then "0A".
                String hex = Integer.toHexString((d & 0xFF) | 0x100).toUpperCase();
                sb.append(hex.substring(1, 3));
            }

            // This yields 32 lowercase hex characters for the 16-byte digest; any exception,
            // including a null text, leaves null.
            result = sb.toString().toLowerCase();
        } catch (Exception ignored) {

        }

        return result;
    }


    public static void setDebugMode(boolean debugModeExist) {
        debugMode = debugModeExist;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * The device id worked out by init; "" before it.
     */
    public static String getDeviceId() {
        return DeviceInfo.deviceId;
    }

    /**
     * 初始化app信息
     */
    public static void init(Context context) {
        // appVersion is still empty here, so getAppVersion performs the lookup and this line
        // stores the fresh value.
        AppInfo.appVersion = AppInfo.getAppVersion(context);
        AppInfo.appLabel = AppInfo.getAppLabel(context);
        // context must be non-null here, unlike the two calls above, which accept null.
        AppInfo.packageName = context.getPackageName();
        // The return value is dropped; getDeviceId() later reads DeviceInfo.deviceId directly.
        DeviceInfo.getDeviceId(context);
    }
}
