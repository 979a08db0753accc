/*
 * At process start, initializes the push SDK and copies the popup activity name and the server
 * settings from string resources into SDK settings. It then starts the MQTT service when a broker
 * URL is configured.
 */
package com.zennevio.app;

import android.app.Application;
import android.content.Intent;

import com.tms.sdk.push.PushPopupActivity;
import com.tms.sdk.push.mqtt.MqttService;

import shared.push.sdk.PushSdk;
import tms.sdk.core.common.util.PrefWriter;

public class ZennevioAppApplication extends Application {
    /** The time, in ms since the epoch, of the last session activity. */
    public long lastSessionTime;

    @Override
    public void onCreate() {
        super.onCreate();
        PushSdk.init(this);
        PrefWriter.write(this, "push_popup_activity", PushPopupActivity.class.getName());
        PrefWriter.write(this, "push_server_url", getString(R.string.push_server_url));
        String mqttServerUrl = getString(R.string.mqtt_server_url);
        // MqttService reads this setting and mqtt_topic from settings, so both are written before
        // the service starts.
        PrefWriter.write(this, "mqtt_server_url", mqttServerUrl);
        PrefWriter.write(this, "mqtt_topic", getString(R.string.mqtt_topic));
        if (!mqttServerUrl.isEmpty()) {
            startService(new Intent(this, MqttService.class));
        }
    }

    /**
     * lastSessionTime stays 0 until this is first called.
     */
    public void updateSession() {
        lastSessionTime = System.currentTimeMillis();
    }
}
