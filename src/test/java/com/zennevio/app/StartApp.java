/*
 * Boots the app once and prints what it finds instead of asserting, so only an exception fails it;
 * the push token path runs through GetFCMInstanceID against a PushServer.
 */
package com.zennevio.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.tms.sdk.push.GetFCMInstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.pushserver.PushServer;
import tms.sdk.core.common.util.PrefWriter;

/**
 * The program's start under Robolectric (README: mvn -q test -Dtest=StartApp): the stand-in push server runs,
 * the host hands the app its push token, and MainActivity starts; it prints what the started screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        PushServer server = new PushServer(0);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The server address is stored only after MainActivity is set up, so the token
            // registration that follows uses it but the activity's own startup does not.
            PrefWriter.write(main, "push_server_url", server.url());
            Robolectric.buildService(GetFCMInstanceID.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                    .create().startCommand(0, 1);
            WebView web = main.findViewById(R.id.webView);
            System.out.println("Started " + main.getClass().getName() + ", " + main.getString(R.string.app_name));
            System.out.println("  web view loads: " + shadowOf(web).getLastLoadedUrl());
            // Reports whether the page bridges app and AnalyticsWebInterface were added to the
            // WebView.
            System.out.println("  page interfaces: app " + (shadowOf(web).getJavascriptInterface("app") != null)
                    + ", AnalyticsWebInterface " + (shadowOf(web).getJavascriptInterface("AnalyticsWebInterface") != null));
            System.out.println("  progress view showing: " + (main.findViewById(R.id.progressView).getVisibility() == View.VISIBLE));
            // Waits up to about five seconds for the registration to arrive before printing the
            // list.
            for (int i = 0; i < 100 && server.registrations.isEmpty(); i++) {
                Thread.sleep(50);
            }
            System.out.println("  push server " + server.url() + " registrations: " + server.registrations);
        } finally {
            // The server is stopped even when setup or a print throws.
            server.stop();
        }
    }
}
