/*
 * Reads one SDK setting through the core library's PrefReader.read.
 */
package shared.push.sdk.common.util;

import android.content.Context;

public class PrefReader {
    public static String getString(Context context, String key) {
        return tms.sdk.core.common.util.PrefReader.read(context, key);
    }
}
