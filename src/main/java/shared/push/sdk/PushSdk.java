package shared.push.sdk;

import android.content.Context;

import shared.push.sdk.db.PushDatabase;
import shared.push.sdk.network.PushNetwork;

public class PushSdk {
    /** Creates the SDK's single database and request queue; both are made once, on first use. */
    public static void init(Context context) {
        // The application context keeps the singleton from holding an Activity.
        PushDatabase.getInstance(context.getApplicationContext());
        PushNetwork.getInstance();
    }
}
