/*
 * Application subclass that starts a crash reporter and an identifier library at startup, then
 * keeps the resulting OAID in a static field. attachBaseContext runs JLibrary.InitEntry before
 * onCreate calls MdidSdkHelper.InitSdk. InitSdk gets an OaidListener that wraps oaidListener, so
 * any later result is stored in oaid. The init code returned by InitSdk decides whether an empty
 * string is stored at once. getOaid returns null until some result has been stored.
 */
package android.support.v4;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.tencent.bugly.crashreport.CrashReport;

public class OaidApplication extends Application {

    private static String oaid;

    public static String getOaid() {
        return oaid;
    }

    private OaidListener.OaidCallback oaidListener = new OaidListener.OaidCallback() {
        @Override
        public final void onResult(@NonNull String s) {
            OaidApplication.oaid = s;
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, so this entry call always happens before the InitSdk call in
        // onCreate.
        JLibrary.InitEntry(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        OaidListener listener = new OaidListener(oaidListener);


        Context context = getApplicationContext();

        // For 1008614 and for any code the switch does not list, nothing is stored here, and oaid
        // stays as it was until the listener delivers a value.
        int channel = MdidSdkHelper.InitSdk(context, true, listener);

        // every init code except 1008614 reports an empty OAID right away
        switch (channel) {
            case 1008612:
                listener.callback.onResult("");
                break;
            case 1008613:
                listener.callback.onResult("");
                break;
            case 1008611:
                listener.callback.onResult("");
                break;
            case 1008614:
                break;
            case 1008615:
                listener.callback.onResult("");
                break;
            default:
                break;
        }

    }

}
