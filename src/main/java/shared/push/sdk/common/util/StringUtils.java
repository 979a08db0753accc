package shared.push.sdk.common.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        // Delegates to the core SDK StringUtils.
        return tms.sdk.core.common.util.StringUtils.isEmpty(s);
    }
}
