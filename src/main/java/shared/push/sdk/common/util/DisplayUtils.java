/*
 * True on Android API 16 (Jelly Bean) or later.
 */
package shared.push.sdk.common.util;

import android.os.Build;

public class DisplayUtils {
    public static boolean isSupportedOsVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
