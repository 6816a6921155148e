/*
 * Turns a response body into a result code, a message and an optional data object. parse fills
 * these fields and returns this, so getString can be chained onto it.
 */
package android.support.v4;

import com.pelritec.sdk.model.PelriTecResult;

import org.json.JSONObject;

public final class ApiResponseParser {
    public PelriTecResult result = new PelriTecResult();

    public JSONObject data;

    public final ApiResponseParser parse(String text) {
        JSONObject json = JsonUtils.parseJson(text);

        if (json == null) {
            // Unparseable text gets its own fixed code with no message, and data is left
            // untouched.
            this.result.setCodeMsg(-990001);
        } else {
            int errno = JsonUtils.optInt(json, "errno");
            String message = "";

            // Only errno 1000 stores data; any other value records errmsg, defaulting to "", as
            // the message instead.
            if (errno == 1000) {
                this.data = JsonUtils.getJsonObject(json, "data");
            } else {
                message = JsonUtils.optString(json, "errmsg", "");
            }

            this.result.setCodeMsg(errno, message);
        }

        return this;
    }

    public final String getString(String key, String defaultValue) {
        if (this.data != null) {
            // A null data object and a missing key both fall back to defaultValue.
            String value = JsonUtils.optString(this.data, key, null);

            if (value != null) {
                defaultValue = value;
            }
        }

        return defaultValue;
    }
}
