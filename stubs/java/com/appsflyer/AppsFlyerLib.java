// Stand-in for the AppsFlyer SDK's entry point (com.appsflyer.AppsFlyerLib, attribution service). The real
// com.appsflyer:af-android-sdk needs its LVL library, which no registry here serves, and fails on the first event
// without it. This one keeps the events it is given.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public final List<String> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Never sends the event, unlike the SDK.
     */
    public void logEvent(Context context, String name, Map<String, Object> values) {
        events.add(name + " " + values);
    }
}
