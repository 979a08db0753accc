/*
 * Asks for runtime permissions and reports one granted-or-not answer per request. request answers
 * at once when every permission is already held; otherwise it parks the callback under a fixed
 * request code until the activity passes the system result to onRequestPermissionsResult.
 */
package zennevio.web;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {
    public interface Callback {
        void onResult(boolean granted);
    }

    private static final int REQUEST_LOCATION = 401;
    private static final int REQUEST_FILE = 402;

    private final Activity activity;
    private final SparseArray<Callback> pending = new SparseArray<>();

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestLocationPermission(Callback cb) {
        request(REQUEST_LOCATION, cb, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void requestFilePermission(Callback cb) {
        request(REQUEST_FILE, cb, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void request(int requestCode, Callback cb, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                // One slot per request code: asking again before the answer replaces the earlier
                // callback, which then never hears back.
                pending.put(requestCode, cb);
                // The full set is requested, including permissions already held.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        cb.onResult(true);
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        Callback cb = pending.get(requestCode);
        if (cb == null) return;
        pending.remove(requestCode);
        // An empty result, as when the request is interrupted, counts as denied; otherwise every
        // entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        cb.onResult(granted);
    }
}
