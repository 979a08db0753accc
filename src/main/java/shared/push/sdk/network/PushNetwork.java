package shared.push.sdk.network;

import c.b.b.m;

public class PushNetwork {
    private static PushNetwork instance;
    private final m queue = new m();

    public static synchronized PushNetwork getInstance() {
        if (instance == null)
            instance = new PushNetwork();
        return instance;
    }

    public m getQueue() {
        return queue;
    }
}
