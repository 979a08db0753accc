/*
 * Sends the stored registration id and the package name as a JSON body to the server's
 * /device/register path.
 */
package tms.sdk.core.api.request;

import android.content.Context;

import org.json.JSONObject;

import tms.sdk.core.api.callback.RegisterCallback;
import tms.sdk.core.common.util.PrefWriter;

/** Registers this device's saved registration id and the app's package with the push server. */
public class DeviceRegistrar extends ApiRequest {

    public DeviceRegistrar(Context context) {
        super(context);
    }

    public void register(RegisterCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // A registration id that was never saved is sent as an empty string rather than left
            // out.
            body.put("registration_id", PrefWriter.prefs(context).getString("registration_id", ""));
            body.put("package", context.getPackageName());
        } catch (Exception ignored) {
        }
        post("/device/register", body.toString(), callback);
    }
}
