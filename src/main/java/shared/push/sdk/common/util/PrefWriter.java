/*
 * Reads and writes SDK settings through the core PrefWriter. getString returns "" for a key that
 * was never written.
 */
package shared.push.sdk.common.util;

import android.content.Context;

public class PrefWriter {
    public static String getString(Context context, String key) {
        return tms.sdk.core.common.util.PrefWriter.prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        tms.sdk.core.common.util.PrefWriter.write(context, key, value);
    }
}
