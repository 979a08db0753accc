/*
 * Writes messages to the Android log under the PushSdk tag at info, debug or error level.
 * String.valueOf makes a null message log as the text null.
 */
package shared.push.sdk.common.util;

import android.util.Log;

public class LogBridge {
    private static final String TAG = "PushSdk";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
