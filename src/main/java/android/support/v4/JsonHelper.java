/*
 * Static helpers over org.json that return a default or null in place of a JSONException:
 * toJsonObject uses isJson as a gate before parsing, and the readers accept a null object and read
 * one top-level key. Errors are swallowed, so a missing key looks the same as a stored default
 * value.
 */
package android.support.v4;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Set;

public final class JsonHelper {

    /**
     * A key whose put throws is logged and skipped, and the remaining keys still go in.
     */
    public static String bundleToJson(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                jsonObject.put(key, bundle.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    public static String optString(JSONObject jsonObject, String path, String defaultValue) {
        String result = defaultValue;

        if (jsonObject != null) {
            try {
                // getString throws for a missing key, so defaultValue is returned then.
                result = jsonObject.getString(path);
            } catch (JSONException e) {

            }
        }
        return result;
    }

    public static JSONObject toJsonObject(String data) {
        JSONObject jsonObject = null;
        // The text is parsed twice, first by isJson as a gate and then by the tokener.
        if (!AppInfo.isEmpty(data) && isJson(data)) {
            try {
                JSONTokener jsonTokener = new JSONTokener(data);
                Object value = jsonTokener.nextValue();
                if (value instanceof JSONObject) { // a top-level array gives null
                    jsonObject = (JSONObject) value;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * A null object, a missing key or a value that can't be read as an int all give 0.
     */
    public static int optInt(JSONObject jsonObject, String path) {
        int result = 0;

        if (jsonObject != null) {
            try {
                result = jsonObject.getInt(path);
            } catch (JSONException e) {

            }
        }
        return result;
    }

    public static boolean optBoolean(JSONObject jsonObject, String path) {
        boolean result = false;

        if (jsonObject != null) {
            try {
                result = jsonObject.getBoolean(path);
            } catch (JSONException e) {

            }
        }
        return result;
    }

    /**
     * Both parses always run, and either success gives true: "[1,2]" fails as an object but passes
     * as an array, while "abc" fails both.
     */
    public static boolean isJson(String data) {
        boolean result = false;
        if (!AppInfo.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                result = true;
            } catch (JSONException ignored) {

            }

            try {
                JSONArray jsonArray = new JSONArray(data);
                result = true;
            } catch (JSONException ignored) {

            }

        }
        return result;
    }

    public static boolean containsKey(JSONObject jsonObject, String path) {
        return jsonObject != null && jsonObject.has(path);
    }

    /**
     * Returns null for a null object, a missing key or a value that is not an object.
     */
    public static JSONObject optJsonObject(JSONObject jsonObject, String path) {
        JSONObject result = null;
        if (jsonObject != null) {
            try {
                result = jsonObject.getJSONObject(path);
            } catch (JSONException e) {

            }
        }
        return result;
    }


}
