/*
 * Opens the web screen at the intent's linkUrl extra, or at the configured base URL when that
 * extra is null or empty.
 */
package com.zennevio.app;

import android.content.Intent;
import android.text.TextUtils;

import config.ServerConfig;

public class MainActivity extends WebScreenActivity {
    @Override
    protected String startUrl(Intent intent) {
        String linkUrl = intent.getStringExtra("linkUrl");
        return TextUtils.isEmpty(linkUrl) ? ServerConfig.baseUrl : linkUrl;
    }
}
