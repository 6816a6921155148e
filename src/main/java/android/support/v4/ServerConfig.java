/*
 * Holds server endpoints: static URL fields, plus builders for the log, log-update and callback
 * index URLs. The host is chosen from SGVar.location: "cn" picks the domestic host and any other
 * value, including null, picks the international one. The singleton instance only carries a
 * pending tag and a map of extra parameters.
 */
package android.support.v4;

import com.pelritec.game.model.SGVar;

import java.util.HashMap;
import java.util.Locale;

public final class ServerConfig {
    @SuppressWarnings("WeakerAccess")
    public static String orderUrl;

    @SuppressWarnings("WeakerAccess")
    public static String platformKeyUrl;

    @SuppressWarnings("WeakerAccess")
    public static String paySwitchUrl;

    @SuppressWarnings("WeakerAccess")
    public static String versionUrl;

    @SuppressWarnings("WeakerAccess")
    public static String platformUidUrl;

    @SuppressWarnings("WeakerAccess")
    public static String adReportUrl;

    @SuppressWarnings("WeakerAccess")
    public static String messageUrl;

    /**
     * Defaults to "cn"; the URL builders below read SGVar.location, not this field.
     */
    @SuppressWarnings("WeakerAccess")
    public static String location = "cn";

    @SuppressWarnings("WeakerAccess")
    public static String apiIndexUrl;

    @SuppressWarnings("WeakerAccess")
    public static String heartbeatUrl;
    @SuppressWarnings("WeakerAccess")
    public static String forbiddenMsgUrl;
    private static ServerConfig instance = null;
    public String pendingTag = "";
    @SuppressWarnings("WeakerAccess")
    public HashMap<String, String> extraParams = new HashMap<String, String>();

    private ServerConfig() {
    }


    public static ServerConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 获得log上传地址
     */
    public static String getLogUrl() {
        String location = SGVar.location;

        String url = "";
        // The literal comes first, so a null location fails the test and selects the international
        // host without throwing.
        if ("cn".equals(location)) {
            url = "http://g.studio.example/log/log";
        } else {
            url = "http://intl.g.studio.example/log/log";
        }
        return url;
    }

    public static String getIndexUrl() {
        String url;
        // Both arms yield SGVar.location, so curZoneUrl always equals it.
        String curZoneUrl = "cn".equals(SGVar.location) ? "cn" : SGVar.location;
        if ("cn".equals(curZoneUrl)) {
            // The path ends with a platform segment and the product id. For channel "mengbao" the
            // partner is used, otherwise the channel lowercased with English rules; channel
            // "Store" with product 12 ends in "/store/12". A null channel throws.
            url = "http://g.studio.example/CallBack/index/"
                    + (SGVar.channel.equals("mengbao") ? SGVar.partner : SGVar.channel.toLowerCase(Locale.ENGLISH))
                    + "/" + SGVar.productId;
        } else {
            url = "http://intl.g.studio.example/CallBack/index/"
                    + (SGVar.channel.equals("mengbao") ? SGVar.partner : SGVar.channel.toLowerCase(Locale.ENGLISH))
                    + "/" + SGVar.productId;
        }
        return url;
    }

    public static String getLogUpdateUrl() {
        // Always the domestic host, whatever the location.
        return "http://g.studio.example/log/logUpdate";
    }

    static final class InstanceHolder {
        /**
         * Created once, on the first getInstance call, by class initialization.
         */
        private static final ServerConfig instance = new ServerConfig();
    }
}
