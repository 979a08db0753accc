/*
 * Writes messages to the Android log under one tag at three levels; String.valueOf logs a null
 * message as the text null.
 */
package tms.sdk.core.common.util;

import android.util.Log;

public class TmsLogBridge {
    private static final String TAG = "TMS";

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
