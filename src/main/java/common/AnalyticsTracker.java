/*
 * Keeps one shared user id and device id and writes each event, together with them, to the Android
 * log.
 */
package common;

import android.util.Log;

public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private String userId;
    private String deviceId;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void logEvent(String name) {
        logEventWithProperties(name, null);
    }

    /**
     * Ids that were never set appear as "null": logEvent("open") before any setter logs "open
     * user=null device=null".
     */
    public void logEventWithProperties(String name, String properties) {
        Log.i(TAG, name + " user=" + userId + " device=" + deviceId + (properties == null ? "" : " " + properties));
    }
}
