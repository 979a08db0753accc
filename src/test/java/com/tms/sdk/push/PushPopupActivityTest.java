/*
 * Exercises PushPopupActivity under Robolectric: how a push received over FCM reaches it, what it
 * shows for text (T), HTML (H) and link (L) pushes, what its open and close buttons send, and when
 * it closes itself. Helpers build push intents, walk the view tree for TextViews and WebViews, and
 * deliver a push as a broadcast to catch the activity it starts. Settings are written through
 * PrefWriter before each activity is built.
 */
package com.tms.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zennevio.app.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tms.sdk.core.common.util.PrefWriter;

@RunWith(RobolectricTestRunner.class)
public class PushPopupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test starts from this stored showing time; popupClosesAfterShowingTime lowers it
        // to 1000 to watch the popup close itself.
        PrefWriter.write(app, "push_popup_showing_time", "600000");
    }

    private Intent push(String id, String type, String message) {
        // The same intent starts the popup directly or, through received, becomes the extras of an
        // FCM broadcast.
        Intent intent = new Intent(app, PushPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Extras use short keys: i is the id, t the type, notiMsg the short text, message the HTML
        // or address for rich types, and d a JSON object whose l field the open button follows.
        return intent.putExtra("i", id).putExtra("t", type).putExtra("notiMsg", "Sale today")
                .putExtra("message", message).putExtra("d", "{\"l\":\"http://127.0.0.1/sale\"}");
    }

    /**
     * Depth-first walk that adds the root and each descendant of the given type to found in layout
     * order; the same list comes back, so callers can pass a fresh one.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Buttons are TextViews, so their labels are collected along with the plain texts.
        for (TextView view : views(root, TextView.class, new ArrayList<TextView>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static View withText(View root, String text) {
        for (TextView view : views(root, TextView.class, new ArrayList<TextView>())) {
            // contentEquals compares against the CharSequence directly; the first match in layout
            // order wins, and no match fails the test.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no view with text " + text);
    }

    private static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private static WebView webView(Activity activity) {
        // get(0) throws when the layout holds no WebView.
        return views(content(activity), WebView.class, new ArrayList<WebView>()).get(0);
    }

    private Intent received(Intent push) {
        // notiTitle is added to the push extras; idling the main looper runs the receiver, and the
        // activity it started is returned, or null when it started none.
        app.sendBroadcast(new Intent("com.google.android.fcm.intent.RECEIVE").putExtras(push).putExtra("notiTitle", "Sale"));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void receivedPushOpensPopupWhoseOpenButtonRunsNotiReceiver() {
        Activity activity = Robolectric.buildActivity(PushPopupActivity.class, received(push("p1", "T", ""))).setup().get();
        // Expected texts in layout order: a fixed heading, the notiMsg, then the close and open
        // buttons.
        assertEquals(List.of("Zennevio", "Sale today", "닫기", "보기"), texts(content(activity)));
        withText(content(activity), "보기").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the click is handled on the main looper, the next start must be MainActivity with
        // d's l field as linkUrl.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/sale", opened.getStringExtra("linkUrl"));
    }

    @Test
    public void textPushWithPopupEnabledShowsToastInstead() {
        // With push_popup_flag set to Y, a text push starts no activity and shows its notiMsg as a
        // toast.
        PrefWriter.write(app, "push_popup_flag", "Y");
        assertNull(received(push("p2", "T", "")));
        assertEquals("Sale today", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void richPushLoadsItsHtmlOrItsAddress() {
        Activity html = Robolectric.buildActivity(PushPopupActivity.class, push("m1", "H", "<p>Sale</p>")).setup().get();
        String data = shadowOf(webView(html)).getLastLoadDataWithBaseURL().data;
        // The HTML is followed by a viewport meta tag that, unlike TmsUtils.getContentSuffix, has
        // no target-densitydpi part.
        assertTrue(data, data.startsWith("<p>Sale</p><meta name=\"viewport\""));
        assertFalse(data, data.contains("target-densitydpi"));

        // The popup registers a non-exported receiver for receiver_popup_change; a text push sent
        // to it must leave the HTML popup open.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.intentFilter.hasAction("receiver_popup_change")
                && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        app.sendBroadcast(new Intent("receiver_popup_change").putExtras(push("m3", "T", "")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(html.isFinishing());

        Activity link = Robolectric.buildActivity(PushPopupActivity.class, push("m2", "L", "http://127.0.0.1/page"))
                .setup().get();
        // An L push loads its message as a URL instead of as HTML.
        assertEquals("http://127.0.0.1/page", shadowOf(webView(link)).getLastLoadedUrl());
    }

    @Test
    public void openButtonBroadcastsTheShownPushAndClosesButCloseButtonOnlyCloses() {
        ActivityController<PushPopupActivity> controller =
                Robolectric.buildActivity(PushPopupActivity.class, push("m1", "T", "")).setup();
        // A second push reaches the same popup through onNewIntent; only one open button may
        // remain, so the new push replaces the old one rather than stacking under it.
        controller.newIntent(push("m2", "H", "<p>Second</p>"));
        List<View> opens = new ArrayList<>();
        for (TextView view : views(content(controller.get()), TextView.class, new ArrayList<TextView>())) {
            if ("보기".contentEquals(view.getText())) {
                opens.add(view);
            }
        }
        assertEquals(1, opens.size());
        opens.get(0).performClick();

        // The open button sends one com.tms.sdk.notification broadcast, limited to the app's
        // package and carrying the second push's id and message, then finishes the popup.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.tms.sdk.notification", sent.get(0).getAction());
        assertEquals("com.zennevio.app", sent.get(0).getPackage());
        assertEquals("m2", sent.get(0).getStringExtra("i"));
        assertEquals("<p>Second</p>", sent.get(0).getStringExtra("message"));
        assertTrue(controller.get().isFinishing());

        Activity other = Robolectric.buildActivity(PushPopupActivity.class, push("m3", "T", "")).setup().get();
        // The close button only finishes: the broadcast count stays at the one sent above.
        withText(content(other), "닫기").performClick();
        assertTrue(other.isFinishing());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void xmlLayoutsShowThePushAndTheirButtonsWork() {
        // popup_xml_layout Y switches to the XML layouts; text and link pushes must still show and
        // their buttons still work.
        PrefWriter.write(app, "popup_xml_layout", "Y");
        Activity text = Robolectric.buildActivity(PushPopupActivity.class, push("m1", "T", "")).setup().get();
        assertTrue(texts(content(text)).contains("Sale today"));
        withText(content(text), "보기").performClick();
        assertEquals("m1", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("i"));

        Activity rich = Robolectric.buildActivity(PushPopupActivity.class, push("m2", "L", "http://127.0.0.1/page"))
                .setup().get();
        assertEquals("http://127.0.0.1/page", shadowOf(webView(rich)).getLastLoadedUrl());
    }

    @Test
    public void linkTappedInRichPopupOpensInBrowserAndCloses() {
        Activity activity = Robolectric.buildActivity(PushPopupActivity.class, push("m1", "H", "<a href=x>x</a>"))
                .setup().get();
        WebView webView = webView(activity);
        // A touch-up comes first, as in a real tap; the client must then claim the load, start
        // ACTION_VIEW for the address and finish the popup.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/x"));

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/x", view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popupClosesAfterShowingTime() throws Exception {
        // The test thread sleeps for up to about ten seconds (100 × 100 ms) without idling the
        // main looper, waiting for the popup to finish itself.
        PrefWriter.write(app, "push_popup_showing_time", "1000");
        ActivityController<PushPopupActivity> controller =
                Robolectric.buildActivity(PushPopupActivity.class, push("m1", "T", "")).setup();
        Activity activity = controller.get();
        assertFalse(activity.isFinishing());
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(activity.isFinishing());
        // A push arriving after the popup has finished on its own must not throw.
        controller.newIntent(push("m2", "T", ""));
    }
}
