/*
 * Reads one setting as a string from PrefWriter's preferences; null when unset.
 */
package tms.sdk.core.common.util;

import android.content.Context;

public class PrefReader {
    public static String read(Context context, String key) {
        return PrefWriter.prefs(context).getString(key, null);
    }
}
