/*
 * Builds two pieces of push content: a viewport meta tag to append to HTML, and a JSON read report
 * for one message.
 */
package tms.sdk.core.common.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TmsUtils {
    /**
     * The context is unused, so every call returns the same tag.
     */
    public static String getContentSuffix(Context context) {
        return "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, "
                + "target-densitydpi=device-dpi\" />";
    }

    /** One read report: the message id and the time it was read. */
    public static JSONObject buildReportItem(String msgId) {
        JSONObject item = new JSONObject();
        try {
            item.put("msgId", msgId);
            // Local time as fourteen digits from year down to second; Locale.US keeps the digits
            // ASCII whatever the device language.
            item.put("readTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        } catch (JSONException e) {
            TmsLogBridge.debug(e.getMessage());
        }
        return item;
    }
}
