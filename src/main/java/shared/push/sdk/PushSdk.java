package shared.push.sdk;

import android.content.Context;

import shared.push.sdk.db.PushDatabase;
import shared.push.sdk.network.PushNetwork;

public class PushSdk {
    private static boolean initialized;

    public static synchronized void init(Context context) {
        if (initialized)
            return;
        PushDatabase.getInstance(context.getApplicationContext());
        PushNetwork.getInstance();
        initialized = true;
    }
}
