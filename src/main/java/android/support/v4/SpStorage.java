/*
 * Reads, writes and removes string values in one private SharedPreferences file named by SP_NAME.
 * Writes use apply(), so the in-memory value changes at once and the disk write happens in the
 * background.
 */
package android.support.v4;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpStorage {
    private static final String SP_NAME = "pelritec_sp_storage";

    public static String getString(Context context, String key, String defaultValue) {
        // Missing keys return defaultValue.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        // Uses the given context directly; preferences with the same name map to the same file
        // within the app, so this removes from the same store.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
