/*
 * Collects device facts from Android system services, Build fields and the file system, each
 * through a standalone static method. Missing permissions, services or values mostly end as an
 * empty string, through orEmpty or a caught SecurityException. Only getDeviceId keeps state: it
 * caches its answer in a static field and may persist a generated id through SpStorage, so later
 * calls return the same value. The boolean checks read Build fields, fixed su paths, /proc/cpuinfo
 * and the light sensor.
 */
package android.support.v4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.pelritec.sdk.PelriTecConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The device facts sent with requests and stat records, read from Android's services. A value that
 * needs a permission the app lacks, or that the device does not have, is "".
 */
@SuppressLint({"HardwareIds", "MissingPermission"})
public final class DeviceInfo {
    // Cache for getDeviceId, where empty means not yet computed. It lasts for the life of the
    // process.
    static String deviceId = "";

    /**
     * The IMEI, else the Android id, else an id made once and kept in SpStorage. Kept after the
     * first call.
     */
    public static String getDeviceId(Context context) {
        if (CommonUtils.isEmpty(deviceId)) {
            String id = getImei(context);
            if (CommonUtils.isEmpty(id)) {
                id = getAndroidId(context);
            }
            // The stored id is read only when both hardware ids are empty. A later process that
            // can read the IMEI therefore uses the IMEI instead.
            if (CommonUtils.isEmpty(id)) {
                id = SpStorage.getString(context, "deviceId", "");
                if (CommonUtils.isEmpty(id)) {
                    // A UUID with its dashes removed is 32 hex characters. It is saved so that
                    // later processes reuse it rather than make a new one.
                    id = UUID.randomUUID().toString().replace("-", "");
                    SpStorage.putString(context, "deviceId", id);
                }
            }
            deviceId = id;
        }
        return deviceId;
    }

    public static String getIp() {
        try {
            // Returns the first non-loopback IPv4 address in interface order and skips IPv6. Any
            // exception, such as having no interfaces, ends in the empty return below.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public static String getMacAddress(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? "" : orEmpty(info.getMacAddress());
    }

    public static String getWifiSsid(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? "" : orEmpty(info.getSSID());
    }

    public static String getWifiBssid(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? "" : orEmpty(info.getBSSID());
    }

    // Uses the application context. A SecurityException or a missing manager gives null, which the
    // three Wi-Fi getters turn into "".
    private static WifiInfo getWifiInfo(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager == null ? null : wifiManager.getConnectionInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission the SecurityException gives "", and getDeviceId
            // then moves on to the Android id.
            return tm == null ? "" : orEmpty(tm.getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * The carrier of the SIM as a {@link PelriTecConstant.SIM_TYPE} name, from its MCC+MNC.
     */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service or a SIM that is not ready gives NONE before any operator code is
        // compared.
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return PelriTecConstant.SIM_TYPE.NONE.name();
        }
        // The MCC+MNC string is matched exactly against fixed lists, so an empty or unlisted value
        // falls through to UNKNOWN.
        String op = orEmpty(tm.getSimOperator());
        if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007") || op.equals("46008")) {
            return PelriTecConstant.SIM_TYPE.CMCC.name();
        } else if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
            return PelriTecConstant.SIM_TYPE.CUCC.name();
        } else if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            return PelriTecConstant.SIM_TYPE.CTCC.name();
        }
        return PelriTecConstant.SIM_TYPE.UNKNOWN.name();
    }

    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : orEmpty(tm.getSimOperatorName());
    }

    /**
     * "wifi", the mobile network's subtype name, or "none" with no connection.
     */
    public static String getNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing manager, no active network or a network that is not connected all give
            // "none". A SecurityException gives "" instead.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // A non-Wi-Fi network reports its subtype name in lower case, for example LTE becomes
            // "lte", or "" when there is no subtype name.
            return orEmpty(info.getSubtypeName()).toLowerCase(Locale.ENGLISH);
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getDeviceScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width before height, for example "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * The battery level in percent, from the sticky ACTION_BATTERY_CHANGED broadcast.
     */
    public static String getBattery(Context context) {
        // Registering a null receiver only returns the last sticky battery broadcast; nothing
        // stays registered.
        Intent intent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return "";
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer percent: level 45 on scale 50 gives 45*100/50 = 90. A missing level or a scale
        // of 0 or less gives "", which also avoids dividing by zero.
        return level < 0 || scale <= 0 ? "" : String.valueOf(level * 100 / scale);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Success means the package is installed; NameNotFoundException is the only
            // not-installed signal.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isEmulator(Context context) {
        // True as soon as any one prefix, substring or equality test on the Build strings matches.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    /**
     * A su binary on the device, or a build signed with test keys.
     */
    public static boolean isDeviceRooted(Context context) {
        // Build.TAGS can be null, hence the check before contains.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};
        // Stops at the first listed path that exists; any file there counts.
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An x86 processor (Intel or AMD) in /proc/cpuinfo, as PC-hosted Android runs on.
     */
    public static boolean hasX86Cpu() {
        BufferedReader reader = null;
        try {
            // Any line containing "intel" or "amd" in any case is enough. A failure to read the
            // file gives false.
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                String lower = line.toLowerCase(Locale.ENGLISH);
                if (lower.contains("intel") || lower.contains("amd")) {
                    return true;
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs in finally, so the reader is also closed after the early return of true.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * No light sensor, which phones have and emulators lack.
     */
    public static Boolean lacksLightSensor(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Never null despite the boxed type: a missing sensor service also counts as lacking the
        // sensor.
        return sm == null || sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
    }

    // Lets the getters return "" rather than null from the platform APIs.
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
