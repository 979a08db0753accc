/*
 * Tests under Robolectric that a push broadcast raises a popup and a notification, that tapping
 * the notification opens MainActivity with its WebView on the push's link or on the base address,
 * and that a read report reaches a loopback push server. Each test starts its own server and
 * writes its address into the SDK's push_server_url setting before any push is sent, then stops it
 * afterwards.
 */
package com.zennevio.app.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.tms.sdk.push.PushPopupActivity;
import com.zennevio.app.MainActivity;
import com.zennevio.app.R;

import config.ServerConfig;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.webkit.WebView;

import stubs.pushserver.PushServer;
import tms.sdk.core.common.util.PrefWriter;

@RunWith(RobolectricTestRunner.class)
public class NotiReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PushServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url() then reads back from the bound
        // address.
        server = new PushServer(0);
        PrefWriter.write(app, "push_server_url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Shows the push, taps its notification and gives the screen the tap opened. */
    private Intent tap(Intent push) throws Exception {
        app.sendBroadcast(push);
        // Running the main looper lets the receiver and any work it posted finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the popup start here consumes it, so the later getNextStartedActivity call
        // returns the screen the tap opened.
        assertEquals(PushPopupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private String loaded(Intent screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, screen).setup().get();
        return shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static Intent push(String id) {
        // The "i" extra is the push id that the read report must carry as msgId.
        return new Intent("com.google.android.fcm.intent.RECEIVE").putExtra("i", id).putExtra("notiTitle", "Sale")
                .putExtra("notiMsg", "New cars").putExtra("t", "T");
    }

    @Test
    public void tapReportsReadAndOpensLink() throws Exception {
        Intent screen = tap(push("n1").putExtra("d", "{\"l\":\"" + ServerConfig.baseUrl + "/event\"}"));
        assertEquals(MainActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(ServerConfig.baseUrl + "/event", loaded(screen));

        // The report arrives from another thread, so this waits up to 100 × 50 ms = 5 s for it.
        for (int i = 0; i < 100 && server.reports.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("n1", new JSONArray(server.reports.get(0)).getJSONObject(0).getString("msgId"));
    }

    @Test
    public void pushWithoutLinkOpensBaseAddress() throws Exception {
        assertEquals(ServerConfig.baseUrl, loaded(tap(push("n2"))));
        // Data in "d" that isn't JSON has to fall back to the base address, as a push with no "d"
        // does.
        assertEquals(ServerConfig.baseUrl, loaded(tap(push("n3").putExtra("d", "not json"))));
    }
}
