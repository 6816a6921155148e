/*
 * Builds a signed heartbeat report of game, user, ad channel and device identifiers plus a fixed
 * duration, and posts it asynchronously to ServerConfig.heartbeatUrl, ignoring the response.
 */
package android.support.v4;

import android.os.Bundle;

import com.pelritec.game.interf.SGHttpRequestDelegate;
import com.pelritec.game.model.SGVar;

import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONObject;

public final class StatHeartbeatTask implements Runnable {
    final StatReporter reporter;

    public StatHeartbeatTask(StatReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void run() {
        LinkedHashMap<String, Object> hashMap = new LinkedHashMap<String, Object>();
        hashMap.put("game", SGVar.productId);
        hashMap.put("uid", SGVar.meUser.appId);
        hashMap.put("adChannelId", SGVar.advertiseId);
        hashMap.put("adChannelChildId", SGVar.adChannelChildId);
        // Lowercased with the English locale so the value does not change with the device's
        // locale.
        hashMap.put("platform", SGVar.channel.toLowerCase(Locale.ENGLISH));
        hashMap.put("deviceId", DeviceInfo.getDeviceId(reporter.context));
        hashMap.put("duration", 300);

        JSONObject jsonObject = new JSONObject(hashMap);
        Bundle bundle = new Bundle();
        bundle.putString("data", jsonObject.toString());
        // The signature is the MD5 of the exact JSON text sent as data, followed by a fixed salt.
        bundle.putString("sign", AppInfo.encodeMd5(jsonObject.toString() + "YOUR_SIGN_SALT"));

        // No request is sent while appId is empty, though the payload is still built.
        if (!SGVar.meUser.appId.equals("")) {
            new HttpHelper().sendAsync(ServerConfig.heartbeatUrl, bundle, new SGHttpRequestDelegate() {
                @Override
                public final void onComplete(ResponseWrapper response) {
                }
            });
        }
    }
}
