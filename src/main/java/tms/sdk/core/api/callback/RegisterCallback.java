/*
 * Receives a server result code and its JSON answer.
 */
package tms.sdk.core.api.callback;

import org.json.JSONObject;

public interface RegisterCallback {
    void onResult(String resultCode, JSONObject data);
}
