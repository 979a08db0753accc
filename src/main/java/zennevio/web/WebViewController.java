/*
 * Connects an Android WebView to its hosting screen and to a JavaScript bridge. configureWebView
 * installs CustomWebViewClient, CustomWebChromeClient and two JsBridge instances, then sets the
 * view's settings and cookie policy. On each page start, the client records in siteShown whether
 * the bridged view is on the configured server's host, and every bridge method except the empty
 * closeIntro returns early unless that flag is set. Navigation to dial links, non-web schemes and
 * some document links is handed to other apps, and page-opened windows appear in full-screen
 * dialogs. File uploads keep the page's pending callback in filePathCallback while a permission
 * request and a chooser launch run, and HostCallbacks supplies permissions, launches and the
 * page-loaded notice.
 */
package zennevio.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.appsflyer.AppsFlyerLib;
import com.braze.Braze;
import com.braze.models.outgoing.BrazeProperties;
import com.zennevio.app.ZennevioAppApplication;
import com.zennevio.app.MainActivity;
import com.zennevio.app.SettingActivity;
import com.zennevio.app.WebView3dActivity;
import com.zennevio.app.WebViewActivity;

import common.AnalyticsTracker;
import common.SttActivity;
import common.StringIds;
import common.ThemeIds;
import common.ViewIds;

import config.ServerConfig;
import analytics.AnalyticsBridge;
import util.CrossCertSigner;
import util.LocalStorage;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One controller serves one screen. configureWebView must run before any page loads, because it
 * sets app, which onPageStarted and the analytics bridge calls read.
 */
public class WebViewController {
    /**
     * Cast to Activity throughout, and to SttActivity in sttStart, so the controller only works
     * when it is built with such an activity.
     */
    Context context;
    /**
     * Supplies the permission helper, activity launches and the page-loaded notice. Only
     * onPageFinished checks it for null.
     */
    private final HostCallbacks host;

    // 파일 업로드/카메라
    public ValueCallback filePathCallback;
    /**
     * Set to null at the start of each createFileChooserIntent call, and set again only when a
     * capture file could be created.
     */
    public Uri cameraImageUri;
    public Uri cameraVideoUri;

    /**
     * Null until configureWebView runs, which assigns it and calls updateSession on it.
     */
    public ZennevioAppApplication app;

    // 공동인증서
    private String[] rtnParams = {"a", "b", "c"};
    /**
     * Null until detectCrossCertApp runs. After that it holds the result of the latest scan.
     */
    private Boolean crossCertInstalled;

    // the web view that carries the bridge, and whether its page is on the site's own host: only then does the bridge answer
    private WebView bridgedView;
    /**
     * Volatile because onPageStarted writes it on the UI thread, while JavascriptInterface methods
     * read it on the WebView's bridge thread.
     */
    private volatile boolean siteShown;

    /**
     * Only stores its arguments. Nothing touches a WebView until configureWebView is called.
     */
    public WebViewController(Context context, HostCallbacks host) {
        this.context = context;
        this.host = host;
    }

    // ===== 공동인증서 관련 =====
    private void detectCrossCertApp() {
        // Scans the installed apps in order. The flag is set false on each non-matching entry and
        // true at the match, where the loop stops. For example, [x, target, y] gives false and
        // then true. If no match is found, the store page for that package opens.
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.crosscert.android")) {
                crossCertInstalled = true;
                break;
            } else {
                crossCertInstalled = false;
            }
        }
        // Unboxes the Boolean. The caller checkCrossCert reads the same flag afterwards to decide
        // whether to sign.
        if (!crossCertInstalled) {
            openMarketPage("com.crosscert.android");
        }
    }

    private File createTimestampedTempFile(String prefix, String suffix) throws IOException {
        // The name is the prefix plus a yyyyMMdd_HHmmss stamp. File.createTempFile then adds
        // random digits before the suffix, so two calls within the same second still get distinct
        // files.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String fileName = prefix + stamp;
        File storageDir = context.getExternalCacheDir();
        // Falls back to internal cache when external storage is unavailable, so a capture target
        // can still be created.
        if (storageDir == null) storageDir = context.getCacheDir();
        return File.createTempFile(fileName, suffix, storageDir);
    }

    /**
     * sidOption 1 adds only the option, 2 adds the option and sidValue, and any other value adds
     * neither. The intent is started through host.startCrossCert rather than here.
     */
    private void sendCrossCertRequest(String signedData, int sidOption, String sidValue) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("crosscert://esign"));
        intent.putExtra("data", signedData);
        intent.putExtra("appkey", context.getString(StringIds.crossCertAppKey));
        intent.putExtra("rtnParam", rtnParams);

        if (sidOption == 1) {
            intent.putExtra("sidOption", sidOption);
        } else if (sidOption == 2) {
            intent.putExtra("sidOption", sidOption);
            intent.putExtra("sidValue", sidValue);
        }
        host.startCrossCert(intent);
    }

    // ===== 일반 유틸 =====
    public void openUrl(String url) {
        // No flags are added and no exception is caught. A URI that no app handles raises
        // ActivityNotFoundException to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Builds a system chooser whose main entry is a content picker. Camera capture intents are
     * offered as extra entries when the page accepts images or videos, and the capture URIs are
     * left in cameraImageUri and cameraVideoUri.
     */
    public Intent createFileChooserIntent(WebChromeClient.FileChooserParams fileChooserParams) {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

        String[] accept = fileChooserParams.getAcceptTypes();
        boolean allowMultiple = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;

        boolean acceptImages = false;
        boolean acceptVideos = false;

        // A missing list, an empty list, or a single empty string are all treated as no filter,
        // which enables both image and video capture.
        if (accept == null || accept.length == 0 || (accept.length == 1 && TextUtils.isEmpty(accept[0]))) {
            acceptImages = true;
            acceptVideos = true;
        } else {
            // Only prefixes are checked. For example, ["image/png", ".pdf"] sets acceptImages and
            // leaves acceptVideos false, so only photo capture is offered.
            for (String t : accept) {
                if (t.startsWith("image/")) acceptImages = true;
                if (t.startsWith("video/")) acceptVideos = true;
            }
        }

        if (accept == null || accept.length == 0 || (accept.length == 1 && TextUtils.isEmpty(accept[0]))) {
            galleryIntent.setType("*/*");
            galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else if (accept.length == 1) {
            galleryIntent.setType(accept[0]);
        } else {
            galleryIntent.setType("*/*");
            galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, accept);
        }

        if (allowMultiple) {
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        ArrayList<Intent> cameraIntents = new ArrayList<>();
        // Cleared so that a URI from an earlier request is never reported for this one.
        cameraImageUri = null;
        cameraVideoUri = null;

        if (acceptImages) {
            try {
                File photoFile = createTimestampedTempFile("IMG_", ".jpg");
                // The authority is the package name plus ".fileprovider". getUriForFile throws
                // IllegalArgumentException when no provider with that authority covers the cache
                // directory, and the IOException catch below does not catch that.
                cameraImageUri = FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".fileprovider",
                        photoFile
                );
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                cameraIntents.add(takePicture);
            } catch (IOException ex) {
                // no-op
            }
        }

        if (acceptVideos) {
            try {
                File videoFile = createTimestampedTempFile("VID_", ".mp4");
                cameraVideoUri = FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".fileprovider",
                        videoFile
                );
                Intent takeVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                takeVideo.putExtra(MediaStore.EXTRA_OUTPUT, cameraVideoUri);
                cameraIntents.add(takeVideo);
            } catch (IOException ex) {
                // Drops only the video option. If temp-file creation fails, the image catch above
                // needs no reset, because the throw happens before the assignment.
                cameraVideoUri = null;
            }
        }

        Intent chooser = Intent.createChooser(galleryIntent, "파일 선택");
        if (!cameraIntents.isEmpty()) {
            // Initial intents appear next to the content picker in the same chooser. With none,
            // the user sees only the picker.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
        }
        return chooser;
    }

    public void goToMobileFaxStore() {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dho.mobilefax"));
        context.startActivity(goToMarket);
    }

    /**
     * A non-null launch intent means the package is installed and has a launcher activity.
     */
    public boolean isMobileFaxInstalled() {
        return context.getPackageManager().getLaunchIntentForPackage("com.dho.mobilefax") != null;
    }

    public void openMarketPage(String packageName) {
        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        context.startActivity(marketIntent);
    }

    // ===== WebView 설정 =====
    public void configureWebView(WebView webView) {
        // updateSession runs here and again on every non-logout page start.
        app = (ZennevioAppApplication) context.getApplicationContext();
        app.updateSession();
        // Only the most recently configured view drives siteShown. Other views, such as popups,
        // leave it unchanged.
        bridgedView = webView;

        webView.setWebViewClient(new CustomWebViewClient());

        webView.setWebChromeClient(new CustomWebChromeClient());
        // The same bridge class is exposed under two JavaScript names. Each instance shares this
        // controller's state, including siteShown.
        webView.addJavascriptInterface(new JsBridge(context, webView), "app");
        webView.addJavascriptInterface(new JsBridge(context, webView), "kcar");

        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Strips the marker before appending it, so configuring the same view twice still leaves
        // it in the user agent only once.
        webSettings.setUserAgentString(webSettings.getUserAgentString().replaceAll(";kcarAndroid", "") + ";kcarAndroid");
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // Fixing text zoom at 100 keeps the system font-size setting from rescaling page text.
        webSettings.setTextZoom(100);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // Pages loaded from file URLs can neither read other files nor reach other origins,
        // although file and content access stay on for the view.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with automatic window opening, this routes window.open calls to onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setGeolocationEnabled(true);
        // An https page never loads http subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies let embedded frames from other hosts keep their sessions.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Any failure adding the analytics interface is ignored, so configuration still completes.
        try {
            webView.addJavascriptInterface(new AnalyticsBridge(context), "AnalyticsWebInterface");
        } catch (Exception ignored) {
        }
    }

    // ===== WebViewClient / ChromeClient =====
    class CustomWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Writes cookies to persistent storage after each load, so the session outlives the
            // process.
            CookieManager.getInstance().flush();
            if (host != null) host.onPageLoaded(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (view == bridgedView) {
                siteShown = Uri.parse(ServerConfig.baseUrl).getHost().equals(Uri.parse(url).getHost());
            }
            // A logout page under the base URL skips the session refresh. Every other page start
            // refreshes it.
            if (!url.startsWith(ServerConfig.baseUrl + "/mb/logout")) {
                app.updateSession();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Runs for every reported error, including subresource errors, and hides the progress
            // overlay if it exists and is visible.
            if (((Activity) context).findViewById(ViewIds.progressView) != null
                    && ((Activity) context).findViewById(ViewIds.progressView).getVisibility() == View.VISIBLE) {
                ((Activity) context).findViewById(ViewIds.progressView).setVisibility(View.GONE);
            }

            int errorCode = error.getErrorCode();

            // lastIndexOf != -1 means ".jsp" appears anywhere in the URL, so ".../a.jsp?x=1"
            // qualifies. Errors other than timeouts only hide the progress overlay.
            if (errorCode == ERROR_TIMEOUT && (request.getUrl().toString().lastIndexOf(".jsp") != -1)) {
                String data = "<html><body><div><h2>네트워크 연결 실패</h2><br/>네트워크 연결에 실패하였습니다.<br/>확인 후 다시 시도해 주세요.<br/>상세정보 : " + error.getDescription().toString() + "</div></body></html>";
                view.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                String msg = context.getString(StringIds.networkErrorMessage);
                // No dialog is shown while the activity is finishing, since showing one then would
                // fail. The button finishes the activity, and the dialog cannot be cancelled by
                // back.
                if (!((Activity) context).isFinishing()) {
                    AlertDialog ad = new AlertDialog.Builder(context)
                            .setMessage(msg)
                            .setNegativeButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((Activity) context).finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                return true;
            }

            // Zoom is enabled only for the photo-detail fragment. It is reset on every other
            // navigation, which also undoes screenZoom.
            if (url.contains("#carPhotoDtl")) {
                view.getSettings().setSupportZoom(true);
                view.getSettings().setBuiltInZoomControls(true);
            } else {
                view.getSettings().setSupportZoom(false);
                view.getSettings().setBuiltInZoomControls(false);
            }

            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                Intent intent = null;
                try {
                    // A URL that cannot be parsed returns false, so the WebView tries to load it
                    // itself.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    e.getMessage();
                    return false;
                }

                // Non-intent schemes are opened with ACTION_VIEW. If that throws, control skips
                // the intent branch and reaches the default at the end.
                if (!url.startsWith("intent")) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(marketIntent);
                        return true;
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } else {
                    // When the target app is not installed, the OTP package gets no store redirect
                    // and goes on to the launch attempt below. Any other named package goes to its
                    // store listing, with the web listing as fallback when no store app exists.
                    if (context.getPackageManager().resolveActivity(intent, 0) == null
                            && intent.getPackage() != null
                            && intent.getPackage().equals("com.lguplus.smartotp")) {
                        // do nothing
                    } else if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                        String packagename = intent.getPackage();
                        if (packagename != null) {
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + packagename)));
                                return true;
                            } catch (ActivityNotFoundException e) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + packagename)));
                                e.getMessage();
                                return true;
                            }
                        }
                    }

                    // BROWSABLE, together with cleared component and selector, makes the intent
                    // resolve only to activities that accept browsable intents, never to a
                    // component named in the URI.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        // startActivityIfNeeded returns false when the target would be this same
                        // activity. In that case control falls through to default loading. A
                        // request code of -1 asks for no result.
                        if (((Activity) context).startActivityIfNeeded(intent, -1)) {
                            return true;
                        }
                    } catch (ActivityNotFoundException ex) {
                        ex.getMessage();
                        return false;
                    }
                }
            } else {
                // Opens a store listing for this download URL but does not return, so the WebView
                // still loads the URL afterwards.
                if (url.equals("http://m.vguard.co.kr/card/vguard_webstandard.apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("market://details?id=kr.co.shiftworks.vguardweb"));
                    context.startActivity(intent);
                }
                // Asks the page to close its window, then opens the document in an external online
                // viewer, with the URL passed as its url parameter.
                if (url.endsWith(".pdf")) {
                    view.loadUrl("javascript:self.close();");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("https://docs.google.com/viewer?url=" + url));
                    context.startActivity(intent);
                    return true;
                }
                if (url.endsWith(".xlsx")) {
                    view.loadUrl("javascript:self.close();");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("https://docs.google.com/viewer?url=" + url));
                    context.startActivity(intent);
                    return true;
                }
            }
            // The default WebViewClient returns false, so the WebView loads any URL not handled
            // above.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {
            // Hides the window before destroying it, so nothing is drawn from a destroyed view.
            window.setVisibility(View.GONE);
            window.destroy();
            super.onCloseWindow(window);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Context ctx = view.getContext();

            WebView popup = new WebView(ctx);
            WebSettings s = popup.getSettings();
            s.setJavaScriptEnabled(true);
            s.setJavaScriptCanOpenWindowsAutomatically(true);
            s.setSupportMultipleWindows(true);

            FrameLayout container = new FrameLayout(ctx);
            container.addView(popup, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            final Dialog dialog = new Dialog(ctx, ThemeIds.popupWindowTheme);
            dialog.setContentView(container);

            Window w = dialog.getWindow();
            if (w != null) {
                // The dialog draws edge to edge. The insets listener below pads the container so
                // popup content stays clear of the system bars.
                WindowCompat.setDecorFitsSystemWindows(w, false);
                w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            // pad the popup container by the system bar insets
            ViewCompat.setOnApplyWindowInsetsListener(container, (v, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            });

            dialog.show();

            // Back walks the popup's history first. With no history left, it closes the popup,
            // destroys it and dismisses the dialog. Returning true consumes the key.
            dialog.setOnKeyListener((dialogInterface, code, event) -> {
                if (code == KeyEvent.KEYCODE_BACK) {
                    if (popup.canGoBack()) {
                        popup.goBack();
                    } else {
                        popup.setVisibility(View.GONE);
                        popup.loadUrl("javascript:self.close();");
                        popup.destroy();
                        dialog.dismiss();
                    }
                    return true;
                }
                return false;
            });

            popup.setWebViewClient(new CustomWebViewClient());
            // Dismisses the dialog when the popup's own script closes it. A window.open from
            // inside the popup goes through onCreateWindow again and stacks another dialog.
            popup.setWebChromeClient(new CustomWebChromeClient() {
                @Override
                public void onCloseWindow(WebView window) {
                    dialog.dismiss();
                    window.destroy();
                    super.onCloseWindow(window);
                }
            });

            // The message object carries the transport for the new window. sendToTarget completes
            // the handoff, and the requested page then loads in the popup.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popup);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Answers with the helper's result. Passing false for retain means the origin is asked
            // again the next time.
            host.getPermissionHelper().requestLocationPermission(isAllowed -> callback.invoke(origin, isAllowed, false));
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            // Returns true in every case, so WebView never shows its own alert. The
            // non-cancellable dialog confirms the result only through its button.
            if (!((Activity) context).isFinishing()) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(view.getContext());
                builder.setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // WebView expects each callback to be answered once, so any pending request is
            // answered with null before the new one is stored.
            if (WebViewController.this.filePathCallback != null) {
                WebViewController.this.filePathCallback.onReceiveValue(null);
                WebViewController.this.filePathCallback = null;
            }
            WebViewController.this.filePathCallback = filePathCallback;

            host.getPermissionHelper().requestFilePermission(granted -> {
                // Skips the work if the pending callback was cleared while the permission request
                // was running.
                if (WebViewController.this.filePathCallback == null) return;

                if (granted) {
                    try {
                        Intent intent = createFileChooserIntent(fileChooserParams);
                        host.launchFileChooser(intent);
                    } catch (Exception e) {
                        // A failure while building or launching the chooser answers the page with
                        // null, so its file input is not left waiting.
                        if (WebViewController.this.filePathCallback != null) {
                            WebViewController.this.filePathCallback.onReceiveValue(null);
                            WebViewController.this.filePathCallback = null;
                        }
                    }
                } else {
                    WebViewController.this.filePathCallback.onReceiveValue(null);
                    WebViewController.this.filePathCallback = null;
                }
            });
            // True tells WebView the app handles this request. The stored callback must then be
            // answered by whoever receives the chooser result.
            return true;
        }
    }

    /**
     * Methods marked JavascriptInterface run on a WebView background thread, not the UI thread.
     * Each method returns early, or returns null, unless siteShown is set.
     */
    class JsBridge {
        Context context;
        WebView webView;

        JsBridge(Context context, WebView webView) {
            this.context = context;
            this.webView = webView;
        }

        @JavascriptInterface
        public void AmplitudeLog(String event_name) {
            if (!siteShown) return;
            // Sends the bare event name to both the app's tracker and Braze.
            AnalyticsTracker.getInstance().logEvent(event_name);
            Braze.getInstance(app).logCustomEvent(event_name);
        }

        @JavascriptInterface
        public void AmplitudeLogEvent(String event_name, String properties) {
            if (!siteShown) return;
            try {
                // Parsing comes first, so invalid JSON means neither tracker logs the event.
                JSONObject eventProperties = new JSONObject(properties);
                AnalyticsTracker.getInstance().logEventWithProperties(event_name, properties);
                BrazeProperties bp = new BrazeProperties(eventProperties);
                Braze.getInstance(app).logCustomEvent(event_name, bp);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void AmplitudeLogin(String member_id) {
            if (!siteShown) return;
            // An empty id changes nothing. Otherwise the Braze user is switched and flushed at
            // once, and the tracker gets the same id.
            if (!member_id.isEmpty()) {
                // Braze 유저 설정
                Braze.getInstance(app).changeUser(member_id);
                Braze.getInstance(app).requestImmediateDataFlush();
                AnalyticsTracker.getInstance().setUserId(member_id);
            }
        }

        @JavascriptInterface
        public void AppsflyerLogEvent(String event_name, String properties) {
            if (!siteShown) return;
            // An empty properties string logs the event with a null map. Otherwise the JSON is
            // copied into a map, keeping JSON value types, so {"price":1000} maps price to an
            // Integer 1000.
            if (!properties.isEmpty()) {
                try {
                    JSONObject eventProperties = new JSONObject(properties);
                    Map<String, Object> properties_map = new HashMap<String, Object>();
                    Iterator<String> keys = eventProperties.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = eventProperties.opt(key);
                        properties_map.put(key, value);
                    }

                    AppsFlyerLib.getInstance().logEvent(context, event_name, properties_map);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppsFlyerLib.getInstance().logEvent(context, event_name, null);
            }
        }

        @JavascriptInterface
        public void appExit() {
            if (!siteShown) return;
            // Ends the whole app process, not just this screen.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

        @JavascriptInterface
        public void checkCrossCert(String data) {
            if (!siteShown) return;
            // If the app is missing, the store page opens and nothing is signed. If signing
            // throws, no request is sent.
            detectCrossCertApp();
            if (crossCertInstalled) {
                String signedData = null;
                try {
                    signedData = CrossCertSigner.sign(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                sendCrossCertRequest(signedData, 1, null);
            }
        }

        @JavascriptInterface
        public void closeIntro() {
        }

        @JavascriptInterface
        public void copyToClipboard(String copyURL) {
            if (!siteShown) return;
            final ClipboardManager clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is built now but placed on the clipboard only when the user taps OK.
            final ClipData clip = ClipData.newPlainText("kcar", copyURL);

            new androidx.appcompat.app.AlertDialog.Builder(context)
                    .setMessage("클립보드에 복사 되었습니다.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clipboardManager.setPrimaryClip(clip);
                        }
                    })
                    .show();
        }

        @JavascriptInterface
        public void doShare(final String chooserTitle, final String subject, final String text) {
            if (!siteShown) return;
            // Builds a plain-text send intent and shows it through a chooser with the page's
            // title.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    context.startActivity(Intent.createChooser(intent, chooserTitle));
                }
            });
        }

        @JavascriptInterface
        public void finish() {
            if (!siteShown) return;
            ((Activity) context).finish();
        }

        @JavascriptInterface
        public void finishWithUrl(String url) {
            if (!siteShown) return;
            Activity activity = (Activity) context;
            Intent data = new Intent();
            // The caller reads the "returnurl" extra from this RESULT_OK result.
            data.putExtra("returnurl", url);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }

        @JavascriptInterface
        public void finishpg(String finish) {
            if (!siteShown) return;
            Activity activity = (Activity) context;
            Intent data = new Intent();
            // Returns the page's value under "finishpg" with RESULT_OK, then closes the screen.
            data.putExtra("finishpg", finish);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }

        @JavascriptInterface
        public String getData(String key) {
            if (!siteShown) return null;
            // Returns null when the bridge is gated; otherwise returns whatever LocalStorage holds
            // for the key.
            return LocalStorage.get(context, key);
        }

        @JavascriptInterface
        public void goBack() {
            if (!siteShown) return;
            ((Activity) context).runOnUiThread(() -> {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else if (!(context instanceof MainActivity)) {
                    ((Activity) context).finish();
                }
            });
        }

        @JavascriptInterface
        public void loginDataSave(String custNo) {
            if (!siteShown) return;
            // Empty or null ids are ignored. The Braze device id is added as a user alias and also
            // set as the tracker's device id.
            if (!TextUtils.isEmpty(custNo)) {
                Braze.getInstance(app).changeUser(custNo);
                Braze.getInstance(app).requestImmediateDataFlush();
                AnalyticsTracker.getInstance().setUserId(custNo);

                String brazeDeviceId = Braze.getInstance(app).getDeviceId();
                Braze.getInstance(app).getCurrentUser().addAlias(brazeDeviceId, "braze_device_id");
                AnalyticsTracker.getInstance().setDeviceId(brazeDeviceId);
            }
        }

        @JavascriptInterface
        public void logoutDataRemove() {
            if (!siteShown) return;
           // Only flushes the cookie store to persistent storage.
           CookieManager.getInstance().flush();
        }

        @JavascriptInterface
        public void mobilefax() {
            if (!siteShown) return;
            // When the fax app is missing, the dialog offers the store listing. When it is
            // present, the app is launched as a new task.
            if (!isMobileFaxInstalled()) {
                new AlertDialog.Builder(context)
                        .setTitle("모바일팩스 설치")
                        .setMessage("모바일팩스를 설치하기 위해 'Play스토어'로 이동 합니다.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                goToMobileFaxStore();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();
            } else {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.dho.mobilefax");
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.putExtra("customerCode", "kcar");
                // putExtras copies the extras of a throwaway intent, which adds notShowAd set to
                // true.
                launchIntent.putExtras(new Intent().putExtra("notShowAd", true));
                context.startActivity(launchIntent);
            }
        }

        @JavascriptInterface
        public void open3dDetail(String url) {
            if (!siteShown) return;
            // Started directly on the context, unlike openDetail, which goes through the host.
            Intent intent = new Intent(context, WebView3dActivity.class);
            intent.putExtra("webUrl", url);
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void openAds(String url) {
            if (!siteShown) return;
            Uri uri = Uri.parse(url);
            // The custom tab is pinned to one browser package and launched through the host, so
            // what happens when that package is missing is up to the host.
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.intent.setData(uri);
            customTabsIntent.intent.setPackage("com.android.chrome");
            host.launchActivity(customTabsIntent.intent);
        }

        @JavascriptInterface
        public void openDetail(String url) {
            if (!siteShown) return;
            // The URL is passed in the "webUrl" extra, which is the same key open3dDetail uses.
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("webUrl", url);
            host.launchActivity(intent);
        }

        @JavascriptInterface
        public void openOutUrl(String url) {
            if (!siteShown) return;
            // Goes through openUrl, so any exception from a URL with no handler reaches the bridge
            // call.
            openUrl(url);
        }

        @JavascriptInterface
        public void openSetting() {
            if (!siteShown) return;
            Intent setting = new Intent(context, SettingActivity.class);
            context.startActivity(setting);
        }

        @JavascriptInterface
        public void postMessage(String dataString) {
            if (!siteShown) return;
            try {
                JSONObject jObject = new JSONObject(dataString);
                // command, returnFunc and data are all required. Any missing key throws, is caught
                // below, and nothing happens.
                String chatCommand = jObject.getString("command");
                String returnFunc = jObject.getString("returnFunc");
                String chatData = jObject.getString("data");

                // Only chatLogin acts. For {"command":"chatLogin","returnFunc":"f","data":"x"},
                // the caller receives all three fields and the screen closes.
                if (chatCommand.equals("chatLogin")) {
                    Activity activity = (Activity) context;
                    Intent data = new Intent();
                    data.putExtra("command", chatCommand);
                    data.putExtra("returnFunc", returnFunc);
                    data.putExtra("dataString", chatData);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void removeData(String key) {
            if (!siteShown) return;
            // Deletes the key from LocalStorage. Like the other storage calls, it is skipped when
            // the bridge is gated.
            LocalStorage.remove(context, key);
        }

        @JavascriptInterface
        public void screenZoom(final boolean bool) {
            if (!siteShown) return;
            // Posted to the view's thread because settings are changed off the bridge thread. The
            // next navigation resets zoom in shouldOverrideUrlLoading.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.getSettings().setSupportZoom(bool);
                    webView.getSettings().setBuiltInZoomControls(bool);
                }
            });
        }

        @JavascriptInterface
        public String setData(String key, String value) {
            // Echoes the stored value back to the page, or returns null when the bridge is gated.
            if (!siteShown) return null;
            LocalStorage.put(context, key, value);
            return value;
        }

        @JavascriptInterface
        public void sttStart() {
            // Throws ClassCastException unless the hosting context is an SttActivity.
            if (!siteShown) return;
            ((SttActivity) context).startStt();
        }
    }
}
