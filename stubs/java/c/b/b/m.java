// Stand-in for Volley's RequestQueue (obfuscated c.b.b.m): runs each request on its own
// background thread; c() is the set of pending requests, and a request cleared from it is dropped.
package c.b.b;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class m {
    private final Set<Runnable> pending = Collections.synchronizedSet(new HashSet<>());

    public Set<Runnable> c() {
        return pending;
    }

    public void a(Runnable request) {
        pending.add(request);
        Thread t = new Thread(() -> {
            if (pending.remove(request))
                request.run();
        });
        t.setDaemon(true);
        t.start();
    }
}
