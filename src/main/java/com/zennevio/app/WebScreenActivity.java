/*
 * Hosts a full-screen WebView whose address comes from each subclass's startUrl, both for the
 * launching intent and for any later one. WebViewController configures the view and calls back
 * through HostCallbacks to start certificate, file-chooser and other activities. Their results
 * come back through onActivityResult, which answers the controller's pending file callback or
 * loads a URL or script into the page. Permission results are forwarded to the PermissionHelper.
 */
package com.zennevio.app;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import common.SttActivity;
import common.ViewIds;
import zennevio.web.HostCallbacks;
import zennevio.web.PermissionHelper;
import zennevio.web.WebViewController;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// The web screens: a full-screen WebView run through WebViewController, which calls back here.
abstract class WebScreenActivity extends SttActivity implements HostCallbacks {
    /**
     * These request codes differ from SttActivity's 301, so both result handlers can share
     * onActivityResult.
     */
    static final int REQUEST_CROSS_CERT = 101;
    static final int REQUEST_FILE = 102;
    static final int REQUEST_ACTIVITY = 103;

    WebViewController controller;
    private PermissionHelper permissionHelper;

    protected abstract String startUrl(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Fills the webView field inherited from SttActivity, which also loads speech results into
        // it. It must be set before the controller configures it.
        webView = findViewById(R.id.webView);
        permissionHelper = new PermissionHelper(this);
        controller = new WebViewController(this, this);
        controller.configureWebView(webView);
        webView.loadUrl(startUrl(getIntent()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent, not the one that first created
        // the activity.
        setIntent(intent);
        webView.loadUrl(startUrl(intent));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and leaves the activity only when there is no
        // history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void startCrossCert(Intent intent) {
        startActivityForResult(intent, REQUEST_CROSS_CERT);
    }

    @Override
    public void launchFileChooser(Intent intent) {
        startActivityForResult(intent, REQUEST_FILE);
    }

    @Override
    public void launchActivity(Intent intent) {
        startActivityForResult(intent, REQUEST_ACTIVITY);
    }

    @Override
    public void onPageLoaded(String url) {
        findViewById(ViewIds.progressView).setVisibility(View.GONE);
    }

    @Override
    public PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super first lets SttActivity handle a speech result in the same method.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE) {
            // Clearing the callback after answering it prevents a second answer. A cancelled
            // chooser answers null.
            if (controller.filePathCallback != null) {
                controller.filePathCallback.onReceiveValue(resultCode == RESULT_OK ? chosenUris(data) : null);
                controller.filePathCallback = null;
            }
        } else if (requestCode == REQUEST_ACTIVITY && resultCode == RESULT_OK && data != null) {
            // A returnurl extra wins over the chatLogin command when both are present.
            if (data.hasExtra("returnurl")) {
                webView.loadUrl(data.getStringExtra("returnurl"));
            } else if ("chatLogin".equals(data.getStringExtra("command"))) {
                // JSONObject.quote turns dataString into one escaped string literal, so the page
                // function receives it as a single argument.
                webView.loadUrl("javascript:" + data.getStringExtra("returnFunc")
                        + "(" + JSONObject.quote(data.getStringExtra("dataString")) + ")");
            }
        }
    }

    /**
     * Collects the picked files: every ClipData item for a multiple pick, otherwise the single
     * data URI, otherwise the camera photo and video URIs the controller prepared. Example:
     * picking three files gives three URIs, and a camera shot that returns no data gives the
     * camera URI. Returns null when nothing is found.
     */
    private Uri[] chosenUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty()) {
            if (controller.cameraImageUri != null) uris.add(controller.cameraImageUri);
            if (controller.cameraVideoUri != null) uris.add(controller.cameraVideoUri);
        }
        return uris.isEmpty() ? null : uris.toArray(new Uri[0]);
    }
}
