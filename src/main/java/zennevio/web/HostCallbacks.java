/*
 * Declares what a host supplies: starting given intents, hearing of loaded page URLs, and handing
 * out its PermissionHelper.
 */
package zennevio.web;

import android.content.Intent;

public interface HostCallbacks {
    void startCrossCert(Intent intent);

    void launchFileChooser(Intent intent);

    void launchActivity(Intent intent);

    void onPageLoaded(String url);

    PermissionHelper getPermissionHelper();
}
