/*
 * Stores, reads and removes strings by key in its own private preferences file, apart from the SDK
 * settings; get gives null for an unset key.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStorage {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("local_storage", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        // apply saves in the background, but get sees the new value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
