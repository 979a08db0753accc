/*
 * Drives MainActivity and its sibling screens under Robolectric through the entry points a page
 * would use: WebViewClient and WebChromeClient callbacks, the JavaScript bridge registered as app,
 * activity results and key events. Helpers fetch the WebView, its last loaded URL, the next
 * started activity and the latest alert dialog. callFrom first reports a page start from a given
 * address and then invokes a bridge method by reflection, so the bridge sees that address as the
 * caller. Tests check what is launched and what is written back to the page as javascript: URLs.
 */
package com.zennevio.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.*;
import android.widget.Switch;

import com.appsflyer.AppsFlyerLib;
import com.braze.Braze;

import config.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tms.sdk.core.common.util.PrefWriter;
import util.LocalStorage;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Pages from this address count as the site's own; call acts as a page from it.
     */
    static final String BASE = ServerConfig.baseUrl;

    /**
     * Starts MainActivity with no intent, so it loads BASE.
     */
    static MainActivity main() {
        return start(MainActivity.class, null);
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() runs create, start, resume and visible, so views and clients are ready.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static Intent next(Activity a) {
        // Pops the next activity the given activity started, or null if none.
        return shadowOf(a).getNextStartedActivity();
    }

    static Intent forResult(Activity a) {
        // Pops the next activity started for a result and returns its intent, so receiveResult can
        // answer it.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    static String url(Activity a) {
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    static WebView web(Activity a) {
        return a.findViewById(R.id.webView);
    }

    static Object call(Activity a, String name, Object... args) throws Exception {
        return callFrom(BASE, a, name, args);
    }

    // a call from the page at the given address
    static Object callFrom(String page, Activity a, String name, Object... args) throws Exception {
        // Reporting a page start from the address first makes it the page the bridge judges the
        // call by.
        shadowOf(web(a)).getWebViewClient().onPageStarted(web(a), page, null);
        Object bridge = shadowOf(web(a)).getJavascriptInterface("app");
        // The first declared method with that name and argument count is invoked, so overloads
        // with the same number of arguments are not told apart; setAccessible reaches non-public
        // ones.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(int button) {
        // Clicks a button of the newest alert dialog, then drains the main looper so its handler's
        // effects land.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startLoadsBaseOrLinkUrl() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        ShadowWebView w = shadowOf(web(a));
        // The first load is BASE with the progress view shown; onPageFinished hides it.
        assertEquals(BASE, w.getLastLoadedUrl());
        View progress = a.findViewById(R.id.progressView);
        assertEquals(View.VISIBLE, progress.getVisibility());
        w.getWebViewClient().onPageFinished(web(a), BASE);
        assertEquals(View.GONE, progress.getVisibility());
        // A new intent with linkUrl loads that address in the running activity.
        c.newIntent(new Intent(a, MainActivity.class).putExtra("linkUrl", BASE + "/event"));
        assertEquals(BASE + "/event", w.getLastLoadedUrl());
        // openDetail starts WebViewActivity for a result and open3dDetail starts WebView3dActivity
        // plainly; each loads the address it was given.
        call(a, "openDetail", BASE + "/car/1");
        assertEquals(BASE + "/car/1", url(start(WebViewActivity.class, forResult(a))));
        call(a, "open3dDetail", BASE + "/car/3d");
        assertEquals(BASE + "/car/3d", url(start(WebView3dActivity.class, next(a))));
    }

    @Test
    public void backKeyGoesBackInWebView() {
        MainActivity a = main();
        ShadowWebView w = shadowOf(web(a));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no history, the back key must not call goBack.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, w.getGoBackInvocations());
        w.pushEntryToHistory(BASE);
        w.pushEntryToHistory(BASE + "/b");
        // With two history entries, the key is consumed and goBack runs once.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, w.getGoBackInvocations());
    }

    // Activity.startActivityIfNeeded goes straight to the task manager: this one keeps the intents it is given
    @Implements(ActivityTaskManager.class)
    public static class RecordingTaskManager {
        /**
         * Static and never cleared, so it keeps intents from earlier calls; tests read only its
         * last entry.
         */
        static final List<Intent> started = new ArrayList<>();

        @Implementation
        protected static IActivityTaskManager getService() {
            // The deep proxy answers each call with a default value; the outer proxy records every
            // Intent passed to startActivity and forwards the call to it.
            Object service = ReflectionHelpers.createDeepProxy(IActivityTaskManager.class);
            return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                    new Class<?>[]{IActivityTaskManager.class}, (p, m, args) -> {
                        for (Object arg : args == null ? new Object[0] : args) {
                            if (arg instanceof Intent && m.getName().equals("startActivity")) started.add((Intent) arg);
                        }
                        return m.invoke(service, args);
                    });
        }
    }

    @Test
    @Config(shadows = RecordingTaskManager.class)
    public void urlLoadingHandsOtherSchemesToApps() {
        MainActivity a = main();
        WebView web = web(a);
        WebViewClient c = shadowOf(web).getWebViewClient();
        // tel: addresses become ACTION_DIAL; other non-web schemes are started with the address
        // unchanged as data.
        assertTrue(c.shouldOverrideUrlLoading(web, "tel:1588"));
        Intent dial = next(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1588", dial.getDataString());
        assertTrue(c.shouldOverrideUrlLoading(web, "ispmobile://pay"));
        assertEquals("ispmobile://pay", next(a).getDataString());
        // An intent: URL naming a package opens a market details page for that package.
        assertTrue(c.shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=card;package=com.card.app;end"));
        assertEquals("market://details?id=com.card.app", next(a).getDataString());
        // Without a package, the parsed intent goes through startActivityIfNeeded, visible only to
        // RecordingTaskManager: its data is rebuilt from the intent's scheme and the SEL selector
        // is removed.
        assertTrue(c.shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=card;SEL;scheme=https;end"));
        Intent card = RecordingTaskManager.started.get(RecordingTaskManager.started.size() - 1);
        assertEquals("card://pay", card.getDataString());
        assertNull(card.getSelector());
        // A PDF on the site is opened through an online document viewer with the address appended,
        // and the WebView is then sent javascript:self.close();.
        assertTrue(c.shouldOverrideUrlLoading(web, BASE + "/doc.pdf"));
        assertEquals("https://docs.google.com/viewer?url=" + BASE + "/doc.pdf", next(a).getDataString());
        assertEquals("javascript:self.close();", url(a));
    }

    @Test
    public void onlyTheSitesOwnPagesReachTheBridge() throws Exception {
        MainActivity a = main();
        WebSettings settings = web(a).getSettings();
        // File pages may not read other files or origins, and mixed content is refused.
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        // From another origin, setData returns null and stores nothing and openOutUrl starts
        // nothing; the same setData from the site returns the value.
        assertNull(callFrom("https://other.example/", a, "setData", "k", "v"));
        callFrom("https://other.example/", a, "openOutUrl", BASE + "/out");
        assertNull(next(a));
        assertNull(LocalStorage.get(a, "k"));
        assertEquals("v", call(a, "setData", "k", "v"));
    }

    @Test
    public void timeoutShowsErrorPage() {
        MainActivity a = main();
        WebView web = web(a);
        // Every boolean method of the request answers true, as for a main-frame error, and every
        // other method returns the list page Uri.
        Object request = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, args) -> m.getReturnType() == boolean.class ? true : Uri.parse(BASE + "/list.jsp"));
        shadowOf(web).getWebViewClient().onReceivedError(web, (WebResourceRequest) request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_TIMEOUT; }
            public CharSequence getDescription() { return "timed out"; }
        });
        assertEquals(View.GONE, a.findViewById(R.id.progressView).getVisibility());
        // A timeout hides the progress view, loads an error page with the description and shows
        // the network error dialog, whose negative button finishes the activity.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("상세정보 : timed out"));
        assertEquals(a.getString(R.string.network_error_message), message());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void newWindowInDialog() {
        MainActivity a = main();
        WebView web = web(a);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Two rounds: the first closes the popup window with the back key on its dialog, the
        // second through the page's onCloseWindow; both must dismiss the dialog and destroy the
        // popup WebView.
        for (int i = 0; i < 2; i++) {
            WebView.WebViewTransport transport = web.new WebViewTransport();
            // The message's WebViewTransport receives the WebView the client creates for the
            // window.
            Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
            assertTrue(chrome.onCreateWindow(web, false, true, msg));
            Dialog d = ShadowDialog.getLatestDialog();
            WebView popup = transport.getWebView();
            assertTrue(d.isShowing());
            if (i == 0) {
                d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
            }
            assertFalse(d.isShowing());
            assertTrue(shadowOf(popup).wasDestroyCalled());
        }
    }

    @Test
    public void geolocationAsksPermission() {
        MainActivity a = main();
        WebChromeClient chrome = shadowOf(web(a)).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();
        GeolocationPermissions.Callback cb = (origin, allow, retain) -> answers.add(allow);
        chrome.onGeolocationPermissionsShowPrompt(BASE, cb);
        // No answer until the system result comes in, and a denial answers false; once the
        // permission is held, the next prompt answers true at once.
        assertTrue(answers.isEmpty());
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt(BASE, cb);
        assertEquals(Arrays.asList(false, true), answers);
    }

    @Test
    public void jsAlertShowsDialogConfirmingResult() {
        MainActivity a = main();
        boolean[] confirmed = {false};
        // The JsResult's receiver records whether the alert was confirmed.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(shadowOf(web(a)).getWebChromeClient().onJsAlert(web(a), BASE, "saved", result));
        assertEquals("saved", message());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);
    }

    @Test
    public void fileChooserResult() {
        MainActivity a = main();
        WebChromeClient chrome = shadowOf(web(a)).getWebChromeClient();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        List<Object> got = new ArrayList<>();
        // Granting camera and storage up front lets PermissionHelper answer at once, so the
        // chooser starts without a request.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri picked = Uri.parse("content://media/1");
        // Three rounds answer the chooser: a picked URI comes back unchanged, OK without data
        // gives a new IMG_ file in the external cache through the app's file provider, and a
        // cancel gives null.
        for (Intent result : new Intent[]{new Intent().setData(picked), new Intent(), null}) {
            chrome.onShowFileChooser(web(a), got::add, params);
            shadowOf(a).receiveResult(forResult(a), result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        }
        assertArrayEquals(new Uri[]{picked}, (Uri[]) got.get(0));
        assertTrue(((Uri[]) got.get(1))[0].toString().startsWith("content://com.zennevio.app.fileprovider/external_cache/IMG_"));
        assertNull(got.get(2));
    }

    @Test
    public void analytics() throws Exception {
        MainActivity a = main();
        // AmplitudeLog and AmplitudeLogEvent reach Braze as the name, or the name plus the raw
        // JSON; AppsflyerLogEvent sends the properties parsed into a map, and an empty string as
        // null.
        call(a, "AmplitudeLogin", "m1");
        call(a, "AmplitudeLog", "view");
        call(a, "AmplitudeLogEvent", "buy", "{\"car\":\"k5\"}");
        call(a, "AppsflyerLogEvent", "buy", "{\"car\":\"k5\"}");
        call(a, "AppsflyerLogEvent", "buy", "");
        // loginDataSave makes c7 the Braze user; after logoutDataRemove, the next log line still
        // shows user c7 with the device id, while the first showed m1 and no device.
        call(a, "loginDataSave", "c7");
        call(a, "logoutDataRemove");
        call(a, "AmplitudeLog", "home");
        Braze b = Braze.getInstance(a);
        assertTrue(b.events.containsAll(Arrays.asList("view", "buy {\"car\":\"k5\"}", "home")));
        assertTrue(AppsFlyerLib.getInstance().events.containsAll(Arrays.asList("buy {car=k5}", "buy null")));
        assertEquals("c7", b.userId);
        // The device id is also set as the braze_device_id alias of the current user.
        assertEquals(b.getDeviceId(), b.getCurrentUser().aliases.get("braze_device_id"));
        String logs = ShadowLog.getLogsForTag("AnalyticsTracker").toString();
        assertTrue(logs.contains("view user=m1 device=null"));
        assertTrue(logs.contains("home user=c7 device=" + b.getDeviceId()));
    }

    @Test
    public void storageClipboardZoomShare() throws Exception {
        MainActivity a = main();
        // setData returns what it stored, getData reads it back, and removeData deletes it from
        // LocalStorage.
        assertEquals("v", call(a, "setData", "k", "v"));
        assertEquals("v", call(a, "getData", "k"));
        call(a, "removeData", "k");
        assertNull(LocalStorage.get(a, "k"));
        // copyToClipboard copies the address and confirms in an alert.
        call(a, "copyToClipboard", BASE + "/car/1");
        assertEquals("클립보드에 복사 되었습니다.", message());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(BASE + "/car/1", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        call(a, "screenZoom", true);
        // Zoom is applied on the main looper, so it shows only after idling.
        idle();
        assertTrue(web(a).getSettings().getBuiltInZoomControls());
        call(a, "doShare", "share", "car", "k5");
        idle();
        // doShare starts a chooser whose wrapped intent carries the third argument as EXTRA_TEXT.
        assertEquals("k5", ((Intent) next(a).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void detailResults() throws Exception {
        MainActivity a = main();
        // Each row names a detail-screen bridge call, its argument and the address the main screen
        // must load from the result: finishWithUrl reloads the given address, postMessage calls
        // returnFunc with data as a quoted string, finishpg returns its argument as an extra, and
        // goBack only finishes.
        String[][] cases = {{"finishWithUrl", BASE + "/my", BASE + "/my"},
                {"postMessage", "{\"command\":\"chatLogin\",\"returnFunc\":\"onChat\",\"data\":\"{\\\"id\\\":1}\"}", "javascript:onChat(\"{\\\"id\\\":1}\")"},
                {"finishpg", "Y", null}, {"goBack", null, null}};
        for (String[] c : cases) {
            call(a, "openDetail", BASE + "/car/1");
            Intent detail = forResult(a);
            WebViewActivity d = start(WebViewActivity.class, detail);
            if (c[1] == null) call(d, c[0]); else call(d, c[0], c[1]);
            assertTrue(d.isFinishing());
            Intent result = shadowOf(d).getResultIntent();
            // Only rows with an expected address feed the result back to the main screen.
            if (c[2] != null) {
                shadowOf(a).receiveResult(detail, shadowOf(d).getResultCode(), result);
                assertEquals(c[2], url(a));
            } else if (c[1] != null) {
                assertEquals(c[1], result.getStringExtra(c[0]));
            }
        }
        // goBack on the main screen without history leaves it open.
        call(a, "goBack");
        assertFalse(a.isFinishing());
    }

    @Test
    public void otherAppsAndSpeech() throws Exception {
        MainActivity a = main();
        // With the signing app missing, checkCrossCert opens its store page; once installed, it
        // starts an esign request for a result carrying the CrossCertSigner encoding of the
        // argument and sidOption 1.
        call(a, "checkCrossCert", "abc");
        assertEquals("market://details?id=com.crosscert.android", next(a).getDataString());
        shadowOf(a.getPackageManager()).addPackage("com.crosscert.android");
        call(a, "checkCrossCert", "abc");
        Intent esign = forResult(a);
        assertEquals("crosscert://esign", esign.getDataString());
        assertEquals("YWJj", esign.getStringExtra("data"));
        assertEquals(1, esign.getIntExtra("sidOption", 0));
        call(a, "mobilefax");
        // mobilefax asks first, and the positive button opens a store page.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.dho.mobilefax", next(a).getDataString());
        // openAds starts a view intent for a result, fixed to one browser package; openOutUrl
        // starts a plain view of the address.
        call(a, "openAds", BASE + "/ad");
        Intent ad = forResult(a);
        assertEquals("com.android.chrome", ad.getPackage());
        assertEquals(BASE + "/ad", ad.getDataString());
        call(a, "openOutUrl", BASE + "/out");
        assertEquals(BASE + "/out", next(a).getDataString());
        call(a, "sttStart");
        Intent stt = forResult(a);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, stt.getAction());
        // Only the first recognition result goes back, as a sttResult call with a quoted string.
        shadowOf(a).receiveResult(stt, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("k5", "k3"))));
        assertEquals("javascript:sttResult(\"k5\")", url(a));
    }

    @Test
    public void settingSwitches() throws Exception {
        MainActivity a = main();
        // With noti_flag never set by the test and ring_flag N, the switches show on and off; each
        // click writes the flipped value back as N or Y.
        PrefWriter.write(a, "ring_flag", "N");
        call(a, "openSetting");
        SettingActivity st = start(SettingActivity.class, next(a));
        Switch noti = st.findViewById(R.id.notiSwitch);
        Switch ring = st.findViewById(R.id.ringSwitch);
        assertTrue(noti.isChecked());
        assertFalse(ring.isChecked());
        noti.performClick();
        ring.performClick();
        assertEquals("N", PrefWriter.prefs(st).getString("noti_flag", null));
        assertEquals("Y", PrefWriter.prefs(st).getString("ring_flag", null));
    }
}
