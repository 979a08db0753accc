package com.zennevio.app;

import android.app.Application;

public class ZennevioAppApplication extends Application {
    /** The time, in ms since the epoch, of the last session activity. */
    public long lastSessionTime;

    public void updateSession() {
        lastSessionTime = System.currentTimeMillis();
    }
}
