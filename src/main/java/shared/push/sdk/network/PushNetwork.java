/*
 * Creates one started Volley request queue per process, on the first getInstance call. The queue
 * sends requests over HttpURLConnection and caches no responses.
 */
package shared.push.sdk.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

public class PushNetwork {
    private static PushNetwork instance;
    private final RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));

    private PushNetwork() {
        queue.start();
    }

    public static synchronized PushNetwork getInstance() {
        if (instance == null)
            instance = new PushNetwork();
        return instance;
    }

    public RequestQueue getQueue() {
        return queue;
    }
}
