/*
 * Behaves exactly like WebViewActivity and loads the intent's webUrl extra.
 */
package com.zennevio.app;

public class WebView3dActivity extends WebViewActivity {
}
