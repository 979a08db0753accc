/*
 * Handles a notification tap. It reads the optional link stored under key l in the push payload's
 * JSON, sends a report item built from the message ID through PushReportSender, and then starts
 * MainActivity with the original extras plus that link as linkUrl.
 */
package com.zennevio.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tms.sdk.core.api.request.PushReportSender;
import tms.sdk.core.common.util.TmsLogBridge;
import tms.sdk.core.common.util.TmsUtils;
import tms.sdk.core.model.PushMessage;

import com.zennevio.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TmsLogBridge.info("onReceive : NotiReceiver");
        String linkUrl = "";

        PushMessage pushMessage = new PushMessage(intent.getExtras());

        // If the payload is not valid JSON or has no l key, linkUrl stays empty and MainActivity
        // still starts.
        try {
            JSONObject data = new JSONObject(pushMessage.data);

            if (data.has("l")) {
                linkUrl = data.getString("l");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray arr = new JSONArray();
        arr.put(TmsUtils.buildReportItem(pushMessage.msgId));
        PushReportSender pushReportSender = new PushReportSender(context);
        pushReportSender.send(arr, null);
        Intent mainIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is required when starting an activity from a receiver context. CLEAR_TOP with
        // SINGLE_TOP reuses an existing MainActivity at the top, which then receives this intent
        // through onNewIntent.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainIntent.putExtras(intent.getExtras());
        mainIntent.putExtra("linkUrl", linkUrl);
        context.startActivity(mainIntent);
    }
}
