/*
 * Wraps org.json so that each getter returns a default (the given string, 0 or null) instead of
 * throwing, while parseJson checks the text with isJson before tokenizing it.
 */
package android.support.v4;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * json工具类
 */
public final class JsonUtils {

	public static String optString(final JSONObject jsonObject, final String key, final String defaultValue) {

		String value = defaultValue;
		if (jsonObject != null) {
			try {

				// getString coerces non-string values to text; a missing key keeps defaultValue.
				value = jsonObject.getString(key);
			} catch (JSONException e) {

			}
		}

		return value;
	}

	public static int optInt(final JSONObject jsonObject, final String key) {

		int value = 0;
		if (jsonObject != null) {
			try {

				// A missing or non-numeric value leaves 0.
				value = jsonObject.getInt(key);
			} catch (JSONException e) {

			}
		}
		return value;
	}

	public static JSONObject parseJson(final String jsonString) {

		JSONObject json = null;
		if (!CommonUtils.isEmpty(jsonString) && isJson(jsonString)) {

			Object jsonObj;
			try {

				jsonObj = new JSONTokener(jsonString).nextValue();
				// isJson also accepts arrays, so "[1,2]" passes the check but yields a JSONArray
				// here, and null is returned.
				if (jsonObj instanceof JSONObject) {
					json = (JSONObject) jsonObj;
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return json;
	}

	public static String bundleToJson(final Bundle bundle) {

		JSONObject json = new JSONObject();
		for (String key : bundle.keySet()) {

			try {
				// An entry whose value put rejects is logged and left out.
				json.put(key, bundle.get(key));
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return json.toString();
	}

	// json对象或json数组均视为有效
	public static boolean isJson(String data) {

		boolean isJson = false;
		if (!CommonUtils.isEmpty(data)) {

			try {

				// Tries an object first, then an array: "{}" and "[1]" give true, while "abc"
				// fails both and gives false.
				new JSONObject(data);
			} catch (JSONException e) {

				try {

					new JSONArray(data);
				} catch (JSONException e1) {

					return isJson;
				}
			}
			isJson = true;

		}
		return isJson;
	}

	public static JSONObject getJsonObject (final JSONObject json, String name) {

		JSONObject jsonObject = null ;
		if (json != null) {

			try {

				// A missing key and a value that is not an object both give null.
				jsonObject = json.getJSONObject(name);
			} catch (JSONException e) {

			}
		}
		return jsonObject;
	}

	public static JSONArray getJsonArray(final JSONObject json, String name) {

		JSONArray jsonArray = null ;

		if (json != null) {

			try {
				jsonArray = json.getJSONArray(name);
			} catch (JSONException e) {

			}
		}
		return jsonArray;
	}
}
