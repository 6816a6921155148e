/*
 * Reads one string by key from the private "userinfo" preferences when constructed, and later
 * shows it in a TextView.
 */
package android.support.v4;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

public final class UserInfoText {
    private String userInfo;

    public UserInfoText(Activity activity, String key) {
        SharedPreferences preferences = activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        this.userInfo = preferences.getString(key, "");
    }

    public final void display(TextView textView) {
        // An empty or missing value leaves the TextView's current text unchanged.
        if (!this.userInfo.equals("")) {
            textView.setText(this.userInfo);
        }
    }
}
