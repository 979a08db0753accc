/*
 * Checks that a token-refresh event makes GetFCMInstanceID store a push token and register it with
 * a PushServer. Each test starts a server with port 0, writes its url() as the push_server_url
 * setting before the service runs, and stops the server afterward.
 */
package com.tms.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.pushserver.PushServer;
import tms.sdk.core.common.util.PrefWriter;

@RunWith(RobolectricTestRunner.class)
public class GetFCMInstanceIDTest {
    private PushServer server;

    @Before
    public void startServer() throws Exception {
        server = new PushServer(0);
        PrefWriter.write(RuntimeEnvironment.getApplication(), "push_server_url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tokenRefreshSavesTokenAndRegistersDevice() throws Exception {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        // startCommand delivers the refresh intent; the token is read right afterward, so it must
        // already be saved when that call returns.
        Robolectric.buildService(GetFCMInstanceID.class, event).create().startCommand(0, 1);

        String token = PrefWriter.prefs(RuntimeEnvironment.getApplication()).getString("registration_id", null);
        assertNotNull(token);
        assertEquals(token, GetFCMInstanceID.fetchToken());

        // The registration may arrive on another thread, so the test polls for up to about five
        // seconds (100 × 50 ms) before expecting exactly one.
        for (int i = 0; i < 100 && server.registrations.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, server.registrations.size());
        JSONObject registration = new JSONObject(server.registrations.get(0));
        // The registration body is JSON carrying the same token and the app's package.
        assertEquals(token, registration.getString("registration_id"));
        assertEquals("com.zennevio.app", registration.getString("package"));
    }
}
