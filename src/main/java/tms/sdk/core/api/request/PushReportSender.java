package tms.sdk.core.api.request;

import android.content.Context;

import org.json.JSONArray;

import tms.sdk.core.api.callback.RegisterCallback;

/** Sends read reports (items of TmsUtils.buildReportItem) to the push server; the callback may be null. */
public class PushReportSender extends ApiRequest {

    public PushReportSender(Context context) {
        super(context);
    }

    public void send(JSONArray reports, RegisterCallback callback) {
        // The array itself is the whole body, not wrapped in an object.
        post("/push/report", reports.toString(), callback);
    }
}
