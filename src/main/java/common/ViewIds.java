/*
 * Exposes the progress view's resource id as a constant for shared code.
 */
package common;

import com.zennevio.app.R;

public final class ViewIds {
    public static final int progressView = R.id.progressView;
}
