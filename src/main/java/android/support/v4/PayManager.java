/*
 * Sends orders and ad-attribution reports to the backend, and holds the reply handlers for pid
 * records, the pay switch, platform info and update checks. pay builds a Bundle from the SGVar
 * globals, device and app info, and the caller's arguments. It signs the Bundle with an MD5 of the
 * concatenated core fields plus appKey and posts it to the order URL, returning orderid and
 * channelRet through the callback. report filters to two action types and hands off to
 * retryRegister or retryPayReport, which re-sign the same Bundle on each attempt until the server
 * accepts it or the attempt limit is reached. The zone that pay sends is whatever selectServer
 * last stored in SGVar.serverId.
 */
package android.support.v4;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.interf.SGHttpRequestDelegate;
import com.pelritec.game.interf.SGUpdateCallBackInf;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGVar;
import com.pelritec.game.model.UpdateInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayManager {
    /**
     * Stores the zone as the global server id read by later pay calls, then reports code 1000 at
     * once; result must be non-null.
     */
    public static void selectServer(String zoneId, SGCommonResult result) {
        SGVar.serverId = zoneId;
        result.onComplete(new SGResult(1000));
    }

    /**
     * 单例实现
     */
    static final class SingletonHolder {
        private static final PayManager instance = new PayManager();
    }

    private static PayManager instance = null;

    /**
     * Private, so the holder's instance is the only one.
     */
    private PayManager() {
    }

    /**
     * 获取单例
     *
     * @return PayManager
     */
    public static PayManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Places an order asynchronously. channel must be non-null unless it is "mengbao". A null
     * callback means the server reply is dropped.
     */
    public final void pay(final Context context, String uid, String channel, String channelParam,
                          String goodsId, int amount, String payExt, String appKey,
                          String flag, final SGCommonResult callback) {
        // Starts from a copy of the global extra bundle, so the per-order keys put below override
        // any extras with the same name.
        Bundle params = new Bundle(SGVar.extBundle);
        String partner;
        // The mengbao channel sends the configured partner as platform. Any other channel is
        // lowercased with the English locale, so "QQ" becomes "qq" whatever the device locale.
        if ("mengbao".equals(channel)) {
            partner = SGVar.partner;
        } else {
            partner = channel.toLowerCase(Locale.ENGLISH);
        }
        String product = SGVar.productId;
        String server = SGVar.serverId;
        params.putString("platform", partner);
        params.putString("game", product);
        params.putString("zone", server);
        // A null channelParam is sent as an empty string, the same value that goes into the
        // signature below.
        params.putString("channelParam", channelParam == null ? "" : channelParam);
        params.putInt("amount", amount);
        params.putString("uid", uid);
        params.putString("goodsId", goodsId);
        params.putString("payExt", payExt);
        // The one timestamp goes both into "time" and into the signature, so the two always match.
        String t = AppInfo.getTimestamp();
        params.putString("time", t);
        params.putString("apiVersion", "2.0.8");
        params.putString("adId", SGVar.advertiseId);
        params.putString("adCid", SGVar.adChannelChildId);
        params.putString("ip", DeviceInfo.getIp());
        // String.valueOf('1') yields the one-character string "1".
        params.putString("deviceType", String.valueOf('1'));
        params.putString("deviceModel", DeviceInfo.getDeviceModel());
        params.putString("macAddress", DeviceInfo.getMacAddress(context));
        params.putString("deviceId", DeviceInfo.getDeviceId(context));
        params.putString("osVersion", DeviceInfo.getOsVersion());
        params.putString("sdkVersion", "2.0.8");
        params.putString("gameVersion", AppInfo.getAppVersion(context));
        params.putString("bundleId", AppInfo.getPackageName());
        params.putString("is_debug", SGVar.enableDebug ? "1" : "0");

        // flag is only sent when non-empty, and it is not part of the signature.
        if (!TextUtils.isEmpty(flag)) {
            params.putString("flag", flag);
        }
        // Signature input is a plain concatenation with no separators. For example, platform "qq",
        // game "g1", zone "s1", amount 600, uid "u", empty channelParam, time "T" and appKey "K"
        // give "qqg1s1600uTK". Every other Bundle key is sent unsigned.
        String signSource = partner + product + server + amount + uid
                + (channelParam == null ? "" : channelParam) + t + appKey;
        String sign = AppInfo.encodeMd5(signSource);
        params.putString("sign", sign);
        new HttpHelper().sendAsync(ServerConfig.orderUrl,
                params, new SGHttpRequestDelegate() {
                    @Override
                    public void onComplete(ResponseWrapper response) {
                        // An unparseable body or any errno other than 1000 takes the failure
                        // branch.
                        ResponseParser parser = new ResponseParser().parse(response.getBodyText());
                        Bundle b = new Bundle();
                        SGResult result;
                        if (parser.isSuccess()) {
                            // A missing key comes back from ResponseParser.getString as an empty
                            // string, not null.
                            b.putString("orderId", parser.getString("orderid"));
                            b.putString("channelRet", parser.getString("channelRet"));
                            result = new SGResult(1000, "success");
                        } else {
                            // Failures still deliver an empty Bundle, never a null one.
                            result = new SGResult(-991018, parser.result.getMsg());
                        }
                        if (callback != null) {
                            callback.onComplete(result, b);
                        }
                    }
                });
    }

    /**
     * Only reportRegister and reportAmount are handled. Any other action, a null context or an
     * empty user appId returns silently without sending anything.
     */
    public final void report(final Context context, final String actionType,
                             Map<String, String> data) {
        if (context == null || TextUtils.isEmpty(actionType)) {
            return;
        }
        if (!("reportRegister".equals(actionType) || "reportAmount".equals(actionType))) {
            return;
        }
        String uid = SGVar.meUser.appId;
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // Registration is sent once per user. The flag lives in logEventPref under the MD5 of the
        // uid, and retryRegister sets it after a successful reply.
        if ("reportRegister".equals(actionType)) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("logEventPref", Context.MODE_PRIVATE);
            boolean hasSent = prefs.getBoolean(AppInfo.encodeMd5(uid), false);
            if (hasSent) {
                return;
            }
        }
         try {
            String device = DeviceInfo.getDeviceId(context);
            String mac = DeviceInfo.getMacAddress(context);
             String imei = DeviceInfo.getImei(context);
            Bundle params = new Bundle();
            params.putString("action", actionType);
            String partner;
            // Same platform rule as in pay.
            if ("mengbao".equals(SGVar.channel)) {
                partner = SGVar.partner;
            } else {
                partner = SGVar.channel.toLowerCase(Locale.ENGLISH);
            }

            params.putString("platform", partner);
            params.putString("game", SGVar.productId);
            String adId = SGVar.advertiseId;
            String adCId = SGVar.adChannelChildId;
            // Empty ad ids and device identifiers are replaced by "0".
            params.putString("adId", TextUtils.isEmpty(adId) ? "0" : adId);
            params.putString("adCId", TextUtils.isEmpty(adCId) ? "0" : adCId);
            params.putString("d", TextUtils.isEmpty(device) ? "0" : device);
            params.putString("m", TextUtils.isEmpty(mac) ? "0" : mac);
             params.putString("imei", TextUtils.isEmpty(imei) ? "0" : imei);
             params.putString("uid", uid);
            // Caller entries are put after the fixed keys, so a caller key such as "uid"
            // overwrites the fixed value. Empty values become "0". A null map throws inside the
            // try and is only logged.
            if (data.size() > 0) {
                for (String key : data.keySet()) {
                    String value = data.get(key);
                    if (TextUtils.isEmpty(value)) {
                        value = "0";
                    }
                    params.putString(key, value);
                }
            }
            if ("reportRegister".equals(actionType)) {
                // Attempts are counted from 1.
                retryRegister(context, params, uid, 1);
            } else if ("reportAmount".equals(actionType)) {
                // An amount report is posted only when the caller's data carries an order id under
                // key "o"; otherwise nothing is sent.
                String orderId = params.getString("o");
                if (!TextUtils.isEmpty(orderId)) {
                    retryPayReport(context, params, 1);
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so report never throws to its caller.
            e.printStackTrace();
        }
    }

    /**
     * Allows attempts 1 to 5. Every attempt, including the first, waits 10 seconds on the main
     * looper before it signs and posts. Five attempts therefore add at least 50 seconds of delay.
     */
    private void retryPayReport(final Context context, final Bundle bundle, final int retryCount) {
        if (context == null || bundle == null || bundle.size() == 0 || retryCount <= 0 || retryCount > 5) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println("pay:" + retryCount);
                    String t = AppInfo.getTimestamp();
                    // A fresh timestamp under "t" on every attempt makes each attempt's signature
                    // different.
                    bundle.putString("t", t);
                    List<String> keys = new ArrayList<String>();
                    // The previous attempt's "sign" is left out, so an old signature is never
                    // signed into the new one.
                    for (String key : bundle.keySet()) {
                        if (!"sign".equals(key)) {
                            keys.add(key);
                        }
                    }
                    // Keys are sorted, so with keys action, uid and t the string is
                    // "action=reportAmount&t=T&uid=u". MD5(t) is then appended with no separator,
                    // and the whole string is hashed.
                    Collections.sort(keys);
                    StringBuilder sb = new StringBuilder();
                    for (String key : keys) {
                        sb.append(key).append("=").append(bundle.getString(key)).append("&");
                    }
                    // The guard and the added "t" key ensure at least one pair is written, so
                    // there is always a trailing '&' to drop.
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append(AppInfo.encodeMd5(t));
                    String sign = AppInfo.encodeMd5(sb.toString());
                    bundle.putString("sign", sign);
                    new HttpHelper().sendAsync(ServerConfig.adReportUrl, bundle, new SGHttpRequestDelegate() {
                        @Override
                        public void onComplete(final ResponseWrapper response) {
                            System.out.println(response.getBodyText());
                            ResponseParser parser = new ResponseParser().parse(response.getBodyText());
                            if (parser.isSuccess()) {
                                // Only a needReport reply is acted on. payStatus 1 with a positive
                                // amount ends the loop, and payStatus 0 schedules the next
                                // attempt. Any other status, or a success without needReport,
                                // stops retrying.
                                if (parser.hasKey("needReport")) {
                                    final int payStatus = parser.getInt("payStatus");
                                    final int amount = parser.getInt("amount");
                                    if (payStatus == 1 && amount > 0) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                System.out.println("pay success " + amount);
                                            }
                                        });
                                    } else if (payStatus == 0) {
                                        retryPayReport(context, bundle, retryCount + 1);
                                    }
                                }
                            } else {
                                // A failed or unparseable reply retries with the same Bundle,
                                // which is shared and mutated across all attempts.
                                retryPayReport(context, bundle, retryCount + 1);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10000);
    }

    /**
     * Allows up to 3 attempts. Unlike the pay report, the first attempt is sent immediately, and
     * retries run straight from the reply callback with no delay.
     */
    private void retryRegister(final Context context, final Bundle bundle, final String uid, final int retryCount) {
        if (context == null || bundle == null || bundle.size() == 0 || retryCount <= 0 || retryCount > 3) {
            return;
        }
        System.out.println("register:" + retryCount);
        try {
            String t = AppInfo.getTimestamp();
            bundle.putString("t", t);
            List<String> keys = new ArrayList<String>();
            for (String key : bundle.keySet()) {
                if (!"sign".equals(key)) {
                    keys.add(key);
                }
            }
            Collections.sort(keys);
            StringBuilder sb = new StringBuilder();
            for (String key : keys) {
                sb.append(key).append("=").append(bundle.getString(key)).append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(AppInfo.encodeMd5(t));
            String sign = AppInfo.encodeMd5(sb.toString());
            bundle.putString("sign", sign);
            new HttpHelper().sendAsync(ServerConfig.adReportUrl, bundle, new SGHttpRequestDelegate() {
                @Override
                public void onComplete(final ResponseWrapper response) {
                    System.out.println(response.getBodyText());
                    ResponseParser parser = new ResponseParser().parse(response.getBodyText());
                    // A reply with needReport marks the user as sent only when regStatus is 1; any
                    // other regStatus neither marks nor retries. A success without needReport
                    // marks the user as sent directly.
                    if (parser.isSuccess()) {
                        if (parser.hasKey("needReport")) {
                            int regStatus = parser.getInt("regStatus");
                            if (regStatus == 1) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("logEventPref", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        // Writes the same MD5(uid) key that report checks, which
                                        // stops later register reports for this user.
                                        editor.putBoolean(AppInfo.encodeMd5(uid), true);
                                        editor.apply();
                                        System.out.println("register success");
                                    }
                                });
                            }
                        } else {
                            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("logEventPref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(AppInfo.encodeMd5(uid), true);
                            editor.apply();
                        }
                    } else {
                        retryRegister(context, bundle, uid, retryCount + 1);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply handler that appends a hashed pid/platform record to a local file, writing each
     * distinct record at most once.
     */
    static final class PidRecordCallback extends SGHttpRequestDelegate {
        final PayManager payManager;

        PidRecordCallback(PayManager payManager) {
            this.payManager = payManager;
        }

        @Override
        public final void onComplete(ResponseWrapper response) {
            ResponseParser parser = new ResponseParser().parse(response.getBodyText());
            if (parser.isSuccess()) {
                String pid = parser.getString("pid");
                if (!TextUtils.isEmpty(pid)) {
                    try {
                        // Uses the external storage root when it is mounted, and otherwise the
                        // cache dir of SdkConfig.context, which must already be set.
                        String storageRoot =
                                Environment.getExternalStorageState()
                                        .equals(Environment.MEDIA_MOUNTED)
                                        ? Environment.getExternalStorageDirectory().toString()
                                        : SdkConfig.getInstance().context.getCacheDir().toString();
                        File d = new File(storageRoot + "/" + "pelritec");
                        if (!d.exists()) {
                            d.mkdirs();
                        }
                        List<String> lines = new ArrayList<String>();
                        // The file name is the MD5 of "cid" with a .txt extension, inside a
                        // "pelritec" folder.
                        File f = new File(d, AppInfo.encodeMd5("cid") + ".txt");
                        if (f.exists()) {
                            FileReader fr = new FileReader(f);
                            BufferedReader br = new BufferedReader(fr);
                            String line;
                            // Reading stops at end of file or at the first empty line.
                            while (!TextUtils.isEmpty((line = br.readLine()))) {
                                lines.add(line);
                            }
                            br.close();
                            fr.close();
                        } else {
                            f.createNewFile();
                        }
                        // The record is the MD5 of pid, "_" and the platform. For example, pid
                        // "p1" on channel "QQ" hashes "p1_qq".
                        String record =
                                AppInfo.encodeMd5(
                                        pid
                                                + "_"
                                                + ("mengbao".equals(SGVar.channel)
                                                        ? SGVar.partner
                                                        : SGVar.channel.toLowerCase(Locale.ENGLISH)));
                        // Appends one record per line and skips records already present.
                        if (!lines.contains(record)) {
                            FileWriter fw = new FileWriter(f, true);
                            BufferedWriter bw = new BufferedWriter(fw);
                            bw.write(record);
                            bw.newLine();
                            bw.close();
                            fw.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Relays isOk. A success with a non-empty isOk gives code 1000 and a Bundle holding it. A
     * failed reply or a missing isOk gives -990000 with no Bundle. result must be non-null.
     */
    static final class PaySwitchCallback extends SGHttpRequestDelegate {
        final PayManager payManager;

        final SGCommonResult result;

        PaySwitchCallback(PayManager payManager, SGCommonResult result) {
            this.payManager = payManager;
            this.result = result;
        }

        @Override
        public final void onComplete(final ResponseWrapper response) {
            ResponseParser parser = new ResponseParser().parse(response.getBodyText());
            if (parser.isSuccess()) {
                String isOk = parser.getString("isOk");
                if (TextUtils.isEmpty(isOk)) {
                    result.onComplete(SGResult.withCode(-990000));
                } else {
                    Bundle b = new Bundle();
                    b.putString("isOk", isOk);
                    result.onComplete(SGResult.withCode(1000), b);
                }
            } else {
                result.onComplete(SGResult.withCode(-990000));
            }
        }
    }

    /**
     * platform is required for code 1000, and server is added to the Bundle only when present.
     * Otherwise the result is -990000 with no Bundle.
     */
    static final class PlatformInfoCallback extends SGHttpRequestDelegate {
        final PayManager payManager;

        final SGCommonResult result;

        PlatformInfoCallback(PayManager payManager, SGCommonResult result) {
            this.payManager = payManager;
            this.result = result;
        }

        @Override
        public final void onComplete(final ResponseWrapper response) {
            ResponseParser parser = new ResponseParser().parse(response.getBodyText());
            if (parser.isSuccess()) {
                String p = parser.getString("platform");
                String s = parser.getString("server");
                if (TextUtils.isEmpty(p)) {
                    result.onComplete(SGResult.withCode(-990000));
                } else {
                    Bundle b = new Bundle();
                    b.putString("platform", p);
                    if (!TextUtils.isEmpty(s)) {
                        b.putString("server", s);
                    }
                    result.onComplete(SGResult.withCode(1000), b);
                }
            } else {
                result.onComplete(SGResult.withCode(-990000));
            }
        }
    }

    /**
     * Reads toUpdate, versionCode, downloadUrl and at from the body's data object directly,
     * without ResponseParser, so errno is never checked.
     */
    static final class UpdateInfoCallback extends SGHttpRequestDelegate {
        final PayManager payManager;

        final SGUpdateCallBackInf callback;

        UpdateInfoCallback(PayManager payManager, SGUpdateCallBackInf callback) {
            this.payManager = payManager;
            this.callback = callback;
        }

        @Override
        public final void onComplete(final ResponseWrapper response) {
            UpdateInfo info = new UpdateInfo();
            try {
                JSONObject data =
                        new JSONObject(response.getBodyText()).getJSONObject("data");
                info.setUpdate(data.getBoolean("toUpdate"));
                info.setCode(data.getString("versionCode"));
                info.setUrl(data.getString("downloadUrl"));
                info.setAt(data.getString("at"));
            } catch (JSONException e) {
                // On any JSON error, update becomes false. Fields set before the failing key keep
                // their values; for example, if "at" is missing, code and url remain filled.
                info.setUpdate(false);
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onResult(info);
            }
        }
    }
}
