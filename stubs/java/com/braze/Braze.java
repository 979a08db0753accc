// Stand-in for the Braze SDK's entry point (com.braze.Braze, marketing service). The real
// com.braze:android-sdk-base disables itself without a vendor-issued API key and its getCurrentUser() is then null.
// This one keeps what it is given.
package com.braze;

import android.content.Context;

import com.braze.models.outgoing.BrazeProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Braze {
    private static Braze instance;

    public final List<String> events = new ArrayList<>();
    public String userId;
    private final String deviceId = UUID.randomUUID().toString();
    private final BrazeUser currentUser = new BrazeUser();

    public static synchronized Braze getInstance(Context context) {
        if (instance == null) instance = new Braze();
        return instance;
    }

    public void logCustomEvent(String name) {
        events.add(name);
    }

    public void logCustomEvent(String name, BrazeProperties properties) {
        events.add(name + " " + properties.properties);
    }

    public void changeUser(String userId) {
        this.userId = userId;
    }

    /**
     * Does nothing here, while Braze sends its pending data at once.
     */
    public void requestImmediateDataFlush() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public BrazeUser getCurrentUser() {
        return currentUser;
    }
}
