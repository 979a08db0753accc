/*
 * Exposes two of the app's string resource ids as constants in the common package.
 */
package common;

import com.zennevio.app.R;

public final class StringIds {
    public static final int crossCertAppKey = R.string.cross_cert_app_key;
    public static final int networkErrorMessage = R.string.network_error_message;
}
