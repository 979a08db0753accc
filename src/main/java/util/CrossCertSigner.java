/*
 * Returns the UTF-8 bytes of data as Base64 on a single line (NO_WRAP).
 */
package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class CrossCertSigner {
    public static String sign(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
