/*
 * Caches the Volley image loader's bitmaps by URL in memory, bounded by their total size in
 * kilobytes.
 */
package shared.push.sdk.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public BitmapLruCache() {
        // The limit is one eighth of the maximum heap in KB: a 256 MB heap gives 262144 / 8 =
        // 32768 KB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    /**
     * Must use the same unit as the limit, KB, or the bound is wrong.
     */
    @Override protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }

    @Override public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
