/*
 * Reads a push message's id, title, text and type from the Bundle keys i, notiTitle, notiMsg and
 * t, and any missing key gives null. toString prints all four for logging.
 */
package shared.push.sdk.model;

import android.os.Bundle;

public class PushMessage {
    public final String msgId;
    public final String title;
    public final String message;
    public final String type;

    public PushMessage(Bundle data) {
        msgId = data.getString("i");
        title = data.getString("notiTitle");
        message = data.getString("notiMsg");
        type = data.getString("t");
    }

    @Override public String toString() {
        return "PushMessage{msgId=" + msgId + ", title=" + title + ", message=" + message + ", type=" + type + "}";
    }
}
