/*
 * Runs a long-lived MQTT client inside an Android service. Each start command may connect on a
 * worker thread, using the broker address and topic read from SDK settings, and each incoming
 * message is rebroadcast inside this app as UTF-8 text. connect and close are both synchronized on
 * the service, so a reconnect always tears down the previous client before it builds a new one.
 */
package com.tms.sdk.push.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

import shared.push.sdk.common.util.LogBridge;
import shared.push.sdk.common.util.PrefReader;

/**
 * Keeps the connection to the private push server, an MQTT broker, and hands each message on to
 * PushReceiver as org.mosquitto.android.mqtt.MSGRECVD.
 */
public class MqttService extends Service {
    /**
     * Null when no client exists. A failed connect leaves a client that is not null but not
     * connected, so the next start command tries again.
     */
    private MqttClient client;

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the sticky service, so such a restart
        // reconnects only if no client is connected.
        boolean force = intent != null && "MQTT.FORCE_START".equals(intent.getAction());
        if (force || client == null || !client.isConnected())
            new Thread(this::connect).start();
        return START_STICKY;
    }

    @Override public void onDestroy() {
        close();
    }

    private synchronized void connect() {
        close();
        try {
            client = new MqttClient(PrefReader.getString(this, "mqtt_server_url"), MqttClient.generateClientId(), new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override public void connectionLost(Throwable cause) {
                    LogBridge.error("mqtt connection lost: " + cause);
                }

                // setPackage limits delivery to receivers inside this app.
                @Override public void messageArrived(String topic, MqttMessage message) {
                    Intent intent = new Intent("org.mosquitto.android.mqtt.MSGRECVD").setPackage(getPackageName());
                    intent.putExtra("org.mosquitto.android.mqtt.MSG", new String(message.getPayload(), StandardCharsets.UTF_8));
                    sendBroadcast(intent);
                }

                @Override public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            client.connect();
            // QoS 1 asks the broker to deliver each message at least once, so a receiver may see
            // the same message twice.
            client.subscribe(PrefReader.getString(this, "mqtt_topic"), 1);
            LogBridge.debug("mqtt connected");
        } catch (Exception e) {
            LogBridge.error("mqtt connect: " + e.getMessage());
        }
    }

    private synchronized void close() {
        if (client == null)
            return;
        try {
            if (client.isConnected())
                client.disconnect();
            client.close();
        } catch (MqttException e) {
            LogBridge.error(e.getMessage());
        }
        client = null;
    }
}
