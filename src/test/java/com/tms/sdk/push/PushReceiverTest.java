/*
 * Runs pushes end to end under Robolectric: an FCM broadcast or an MQTT message should post a
 * notification built from its title and body, forward the push to the app, and follow the stored
 * do-not-disturb, grouping and badge settings. send broadcasts and drains the main looper, posted
 * reads the shadow NotificationManager, and await polls for a title when posting happens after
 * onReceive returns.
 */
package com.tms.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tms.sdk.push.mqtt.MqttService;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import tms.sdk.core.common.util.PrefWriter;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    private static Intent push(String id, String title) {
        // Each push has id i, title notiTitle, body notiMsg of Body plus the id, and type A.
        return new Intent("com.google.android.fcm.intent.RECEIVE").putExtra("i", id).putExtra("notiTitle", title)
            .putExtra("notiMsg", "Body " + id).putExtra("t", "A");
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs onReceive and whatever it queued on the main looper before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> posted() {
        return shadowOf(nm).getAllNotifications();
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into the text null, so matching never throws.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private Notification await(String title) throws InterruptedException {
        // At most 400 rounds of 50 ms looper time plus 50 ms real sleep, about 20 s of real time;
        // the first notification with that title is returned, and none fails the test.
        for (int i = 0; i < 400; i++) {
            // the main looper's clock moves with the wait: the image loader answers after a short delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Notification n : posted())
                if (title.equals(title(n)))
                    return n;
            Thread.sleep(50);
        }
        fail("no notification titled " + title);
        return null;
    }

    @Test
    public void textPushGoesToAppAndIsShownOnce() {
        // A nonzero notification volume is set first; the new channel must then have a sound and
        // vibration.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        send(push("m1", "Hello"));
        assertEquals(1, posted().size());
        Notification shown = posted().get(0);
        assertEquals("Hello", title(shown));
        assertEquals("Body m1", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The tap action must be an immutable PendingIntent.
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
        assertNotNull(nm.getNotificationChannel(shown.getChannelId()).getSound());
        assertTrue(nm.getNotificationChannel(shown.getChannelId()).shouldVibrate());

        // A repeated id must not post again or replace the first notification object, yet both
        // copies are forwarded: two com.tms.sdk.push broadcasts, aimed at the app's package.
        send(push("m1", "Hello"));
        assertEquals(1, posted().size());
        assertSame(shown, posted().get(0));
        List<Intent> toApp = shadowOf(app).getBroadcastIntents().stream()
            .filter(i -> "com.tms.sdk.push".equals(i.getAction())).collect(Collectors.toList());
        assertEquals(2, toApp.size());
        assertEquals("m1", toApp.get(0).getStringExtra("i"));
        assertEquals(app.getPackageName(), toApp.get(0).getPackage());
    }

    @Test
    public void imagePushShowsBigPictureAndFallsBackToTextWhenImageFails() throws Exception {
        // A real image file, served by a local HttpServer on a port the system picks, so the
        // download succeeds.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/ic_launcher.png").toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Intent image = push("m2", "Picture").putExtra("notiImg", base + "/img.png");
            send(image);
            // wentAsync shows the receiver called goAsync, so fetching the image and posting
            // happen after onReceive returns; hence await rather than posted.
            assertTrue(shadowOf(shadowOf(app).getReceiversForIntent(image).get(0)).wentAsync());
            Notification picture = await("Picture");
            assertEquals(Notification.BigPictureStyle.class.getName(), picture.extras.getString(Notification.EXTRA_TEMPLATE));

            // No context matches this path, so HttpServer answers 404; the push must still show as
            // plain text without BigPictureStyle.
            send(push("m3", "Fallback").putExtra("notiImg", base + "/missing.png"));
            Notification text = await("Fallback");
            assertEquals("Body m3", String.valueOf(text.extras.getCharSequence(Notification.EXTRA_TEXT)));
            assertNotEquals(Notification.BigPictureStyle.class.getName(), text.extras.getString(Notification.EXTRA_TEMPLATE));
        } finally {
            // stop(0) closes the server at once, also when an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void mqttMessageIsShown() throws Exception {
        int port;
        // Binding to port 0 and closing gives a port that was just free, which the broker then
        // takes.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Needs a mosquitto broker installed at this path; its output is discarded.
        Process broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(port))
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        ServiceController<MqttService> service = null;
        try {
            String url = "tcp://127.0.0.1:" + port;
            // Retries a TCP connect every 50 ms until the broker listens, rethrowing the last
            // error after about 100 tries.
            for (int i = 0; ; i++) {
                try (Socket s = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    if (i > 100)
                        throw e;
                    Thread.sleep(50);
                }
            }
            MqttClient publisher = new MqttClient(url, "test-publisher", new MemoryPersistence());
            publisher.connect();
            // QoS 1 and retained, so the broker keeps the message for the service's later
            // subscription to the topic.
            publisher.publish("push/test", "{\"i\":\"m4\",\"notiTitle\":\"Over MQTT\",\"notiMsg\":\"Body m4\",\"t\":\"A\"}".getBytes(), 1, true);
            publisher.disconnect();
            publisher.close();

            // The service takes the broker address and topic from settings; the MQTT.FORCE_START
            // action starts it.
            PrefWriter.write(app, "mqtt_server_url", url);
            PrefWriter.write(app, "mqtt_topic", "push/test");
            service = Robolectric.buildService(MqttService.class, new Intent("MQTT.FORCE_START")).create().startCommand(0, 1);
            Notification shown = await("Over MQTT");
            assertEquals("Body m4", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        } finally {
            // The service is destroyed before the broker, and waitFor lets the broker exit fully
            // before the next test.
            if (service != null)
                service.destroy();
            broker.destroy();
            broker.waitFor();
        }
    }

    @Test
    public void incompletePushShowsNothingAndForcesMqttStart() {
        // With mqtt_force_start Y, a push lacking notiTitle posts nothing but must start
        // MqttService with MQTT.FORCE_START.
        PrefWriter.write(app, "mqtt_force_start", "Y");
        Intent untitled = push("m5", "Untitled");
        untitled.removeExtra("notiTitle");
        send(untitled);
        assertTrue(posted().isEmpty());
        Intent started;
        // Started services are drained until the MQTT start appears; if none came,
        // getNextStartedService gives null and started.getAction() fails with a
        // NullPointerException.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!"MQTT.FORCE_START".equals(started.getAction()));
        assertEquals(MqttService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pushInDoNotDisturbTimeIsNotShown() {
        PrefWriter.write(app, "do_not_disturb_flag", "Y");
        // With the flag on and this stored time window, the push is not posted.
        PrefWriter.write(app, "do_not_disturb_time", "00002359");
        send(push("m6", "Quiet"));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void groupedPushesGetSummaryOnTheirChannelUntilGroupingIsTurnedOff() throws Exception {
        // g1 is sent with grouping off, g2 and g3 with it on.
        send(push("g1", "One"));
        PrefWriter.write(app, "noti_group_flag", "Y");
        send(push("g2", "Two"));
        send(push("g3", "Three"));
        // The notification under id 1 must share the channel of the latest grouped push.
        assertEquals(await("Three").getChannelId(), shadowOf(nm).getNotification(1).getChannelId());

        // With grouping off again, two pushes in a row must stay on one channel.
        PrefWriter.write(app, "noti_group_flag", "N");
        send(push("g4", "Four"));
        String ungrouped = await("Four").getChannelId();
        send(push("g5", "Five"));
        assertEquals(ungrouped, await("Five").getChannelId());
    }

    @Test
    public void changedBadgeSettingMovesPushesToNewChannel() {
        send(push("m7", "First"));
        // Channel ids are numbers as strings: 0 before the badge change, 1 after.
        assertEquals("0", posted().get(0).getChannelId());
        PrefWriter.write(app, "noti_o_badge", "Y");
        send(push("m8", "Second"));
        send(push("m9", "Third"));
        // After the change, a notification sits on channel 1, channel 0 is deleted and no channel
        // 2 exists, so the second push after the change made no further channel.
        assertEquals("1", posted().get(0).getChannelId());
        assertNull(nm.getNotificationChannel("0"));
        assertTrue(nm.getNotificationChannel("1").canShowBadge());
        assertNull(nm.getNotificationChannel("2"));
    }
}
