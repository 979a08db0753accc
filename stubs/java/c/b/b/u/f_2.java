// Stand-in for Volley's ImageLoader (obfuscated c.b.b.u.f_2): loads an image over HTTP off the
// main thread through the request queue m and answers on the main thread through listener g.
package c.b.b.u;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import c.b.b.m;
import c.b.b.s;

public class f_2 {
    private final m queue;
    private final LruCache<String, Bitmap> cache;
    private final Handler main = new Handler(Looper.getMainLooper());

    public f_2(m queue, LruCache<String, Bitmap> cache) {
        this.queue = queue;
        this.cache = cache;
    }

    public interface g {
        void a(s error);

        void b(f_3 container, boolean isImmediate);
    }

    public static class f_3 {
        private final Bitmap bitmap;

        f_3(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap c() {
            return bitmap;
        }
    }

    public void d(final String url, final g listener) {
        Bitmap cached = cache.get(url);
        if (cached != null) {
            listener.b(new f_3(cached), true);
            return;
        }
        queue.a(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                Bitmap bitmap;
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
                if (bitmap == null)
                    throw new s("image could not be decoded: " + url);
                cache.put(url, bitmap);
                main.post(() -> listener.b(new f_3(bitmap), false));
            } catch (Exception e) {
                final s error = e instanceof s ? (s) e : new s(e);
                main.post(() -> listener.a(error));
            }
        });
    }
}
