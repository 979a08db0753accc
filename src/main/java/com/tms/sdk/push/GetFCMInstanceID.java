/*
 * Reads the current Firebase instance-ID token and, when Firebase reports a token refresh, stores
 * the new token under the registration_id preference before asking DeviceRegistrar to register the
 * device. The registration result code and JSON payload are only logged. fetchToken is a separate
 * static helper that logs and returns the token without storing it.
 */
package com.tms.sdk.push;

import tms.sdk.core.api.callback.RegisterCallback;
import tms.sdk.core.api.request.DeviceRegistrar;
import tms.sdk.core.common.util.PrefWriter;
import tms.sdk.core.common.util.TmsLogBridge;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONObject;

public class GetFCMInstanceID extends FirebaseInstanceIdService {

    public static String fetchToken() {
        String token = FirebaseInstanceId.getInstance().getToken();

        TmsLogBridge.info("GetToken = " + token);

        return token;
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // The fresh token is written to preferences before registration starts; the token is
        // fetched from FirebaseInstanceId again at each use rather than kept in a local.
        PrefWriter.write(getApplicationContext(), "registration_id", FirebaseInstanceId.getInstance().getToken());

        new DeviceRegistrar(this.getApplicationContext()).register(new RegisterCallback() {

            @Override
            public void onResult(String resultCode, JSONObject data) {
                TmsLogBridge.verbose("code : " + resultCode + " / json : " + data.toString());
            }
        });

        TmsLogBridge.info("Device registered, registration ID = " + FirebaseInstanceId.getInstance().getToken());
    }
}
