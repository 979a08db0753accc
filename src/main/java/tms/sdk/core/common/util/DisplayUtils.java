/*
 * Returns the current display's size in pixels as a two-element array: index 0 is the width, index
 * 1 the height.
 */
package tms.sdk.core.common.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtils {
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }
}
