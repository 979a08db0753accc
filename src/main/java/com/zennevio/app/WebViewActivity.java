/*
 * Loads the web screen at the intent's webUrl extra, with no fallback address.
 */
package com.zennevio.app;

import android.content.Intent;

public class WebViewActivity extends WebScreenActivity {
    @Override
    protected String startUrl(Intent intent) {
        return intent.getStringExtra("webUrl");
    }
}
