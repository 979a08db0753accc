/*
 * Reads a push from a Bundle; getString's default puts an empty string in any field whose key is
 * missing or holds null.
 */
package tms.sdk.core.model;

import android.os.Bundle;

public class PushMessage {
    public String msgId;
    public String msgType;
    public String content;
    public String message;
    public String data;

    public PushMessage(Bundle extras) {
        msgId = extras.getString("i", "");
        msgType = extras.getString("t", "");
        content = extras.getString("message", "");
        message = extras.getString("notiMsg", "");
        data = extras.getString("d", "");
    }

    @Override
    public String toString() {
        // Each field is printed under its Bundle key, so content appears as message and message
        // appears as notiMsg.
        return "PushMessage{i=" + msgId + ", t=" + msgType + ", notiMsg=" + message + ", message=" + content
                + ", d=" + data + "}";
    }
}
