package com.tms.sdk.push;

import android.content.Context;

/**
 * Holds only the Context passed to its constructor.
 */
public class TmsScriptInterface {
    private final Context context;

    public TmsScriptInterface(Context context) {
        this.context = context;
    }
}
