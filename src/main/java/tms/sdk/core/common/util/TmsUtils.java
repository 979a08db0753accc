package tms.sdk.core.common.util;

import android.content.Context;

public class TmsUtils {
    public static String getContentSuffix(Context context) {
        return "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, "
                + "target-densitydpi=device-dpi\" />";
    }
}
