/*
 * Builds analytics records. addCommonParams fills an ordered map with device, app, user and server
 * fields, and buildQuery turns the map into a URL-encoded query string with func first.
 * reportRoleUpgrade stores that string as a DcBean in RecordStore instead of sending it.
 * LinkedHashMap keeps insertion order and the query follows it, so put order decides parameter
 * order. The reporter is a singleton reached through InstanceHolder.getInstance.
 */
package android.support.v4;

import android.content.Context;

import com.pelritec.game.model.SGVar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class StatReporter {
    public int retryCount = 10;
    public int timeoutMillis = 30000;
    public Context context;
    boolean reporting = false;

    private StatReporter() {
    }

    public static String buildQuery(LinkedHashMap<String, Object> query) {
        String queryStr = "";

        // An empty map yields ""; otherwise the result always holds at least the func pair.
        if (!query.isEmpty()) {
            if (query.size() != 0) {

                StringBuilder queryBuf = new StringBuilder();

                try {
                    // func is always written first; if the map has no func key,
                    // String.valueOf(null) gives the text "null".
                    queryBuf.append("func=").append(URLEncoder.encode(String.valueOf(query.get("func")), "UTF-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // This changes the caller's map, so running buildQuery on the same map again
                // writes func=null first.
                query.remove("func");

                for (String key : query.keySet()) {
                    try {
                        Object cur = query.get(key);
                        // Keys are appended as they are and only values are encoded; a null value
                        // becomes empty, so {func=a, b=null, c=x y} gives "func=a&b=&c=x+y".
                        queryBuf.append(key).append("=")
                                .append(URLEncoder.encode(cur != null ? String.valueOf(cur) : "", "UTF-8"))
                                .append("&");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Drops the '&' added after the last pair.
                queryStr = queryBuf.substring(0, queryBuf.length() - 1);
            }
        }
        return queryStr;
    }

    /**
     * SGVar.meUser and SGVar.channel must be non-null. Putting a key that is already in the map
     * replaces its value but keeps its first position.
     */
    public static void addCommonParams(Context context, LinkedHashMap<String, Object> param) {
        ProductInfo meUser = SGVar.meUser;
        String curTm = AppInfo.getTimestamp();

        param.put("adChannelChildId", SGVar.adChannelChildId);
        param.put("adChannelId", SGVar.advertiseId);
        param.put("game", SGVar.productId);
        param.put("serverId", SGVar.serverId);
        param.put("timestamp", curTm);
        // uid, uname and roleId come from meUser's appId, callbackUrl and itemId fields.
        param.put("uid", meUser.appId);
        param.put("uname", meUser.callbackUrl);
        param.put("sdk_platform", "Android");
        param.put("platform", SGVar.channel.equals("mengbao") ? SGVar.partner : SGVar.channel.toLowerCase(Locale.ENGLISH));
        param.put("ip", DeviceInfo.getIp());
        param.put("deviceId", DeviceInfo.getDeviceId(context));
        param.put("deviceType", "1");
        param.put("deviceModel", DeviceInfo.getDeviceModel());
        param.put("macAddress", DeviceInfo.getMacAddress(context));
        param.put("osVersion", DeviceInfo.getOsVersion());
        param.put("sdkVersion", "2.0.8");
        param.put("gameVersion", AppInfo.getAppVersion(context));
        param.put("wifiSsid", DeviceInfo.getWifiSsid(context));
        // Returns "" until AppInfo.init has run.
        param.put("bundleId", AppInfo.getPackageName());
        param.put("wifiBssid", DeviceInfo.getWifiBssid(context));
        param.put("imei", DeviceInfo.getImei(context));
        param.put("roleId", meUser.itemId);
        param.put("serverName", SGVar.serverName);
        param.put("pay_tencent", DeviceInfo.isPackageInstalled(context, "com.tencent.unipay"));
    }

    public final void reportRoleUpgrade(Context context, String roleName, String level) {
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("func", "logRoleUpgrade");
        addCommonParams(context, param);
        // Event fields are added after the common ones, so they come last in the query; vipLevel
        // is always "0".
        param.put("roleName", roleName);
        param.put("level", level);
        param.put("vipLevel", "0");

        // A second timestamp for the stored record; it can differ by one second from the
        // "timestamp" parameter if the clock ticks between the two calls.
        String timestamp = AppInfo.getTimestamp();
        DcBean dcBean = new DcBean(timestamp, StatReporter.buildQuery(param));
        // Nothing is sent here; the record stays in RecordStore.
        RecordStore.getInstance(context).insert(dcBean);
    }


    public static final class InstanceHolder {
        /**
         * With the private constructor, this holder's getInstance is the only way to get a
         * StatReporter, and it is created on first use.
         */
        private static final StatReporter instance = new StatReporter();

        public static StatReporter getInstance() {
            return InstanceHolder.instance;
        }
    }
}
