package tms.sdk.core.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes the SDK settings. Every SDK setting, in tms.sdk.core and in shared.push.sdk alike, lives
 * in the one preferences file named here.
 */
public class PrefWriter {
    /**
     * The one file for every SDK setting. Renaming it orphans every value already saved.
     */
    public static final String PREF_FILE = "tms_sdk_settings";

    /**
     * The application context gives every Activity and Service the same file, private to this app.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static void write(Context context, String key, String value) {
        // apply() updates memory at once, so a read right after sees the value. The disk write
        // runs in the background.
        prefs(context).edit().putString(key, value).apply();
    }
}
