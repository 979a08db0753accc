/*
 * Reads notification and popup options from SDK settings. Icon and sound settings hold resource
 * names, which are looked up in this app's package, and Y/N flags become booleans or the text "Y"
 * or "N".
 */
package shared.push.sdk.common.util;

import android.content.Context;

public class PushUtils {
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static int getNotiSmallIconId(Context context) {
        return resourceOrIcon(context, "noti_small_icon");
    }

    public static int getNotiIconId(Context context) {
        return resourceOrIcon(context, "noti_icon");
    }

    public static int getNotiSoundResId(Context context) {
        return resource(context, "noti_sound", "raw");
    }

    public static String getNotiColor(Context context) {
        return PrefReader.getString(context, "noti_color");
    }

    public static String getDefaultMsg(Context context) {
        return PrefReader.getString(context, "noti_default_msg");
    }

    /**
     * Returns "Y" only for a stored "Y". An unset setting or any other value gives "N".
     */
    public static String isForceMqttStart(Context context) {
        return "Y".equals(PrefReader.getString(context, "mqtt_force_start")) ? "Y" : "N";
    }

    public static boolean isPopupEnabled(Context context) {
        return "Y".equals(PrefReader.getString(context, "push_popup_flag"));
    }

    public static boolean isPopupOnAllScreens(Context context) {
        return "Y".equals(PrefReader.getString(context, "push_popup_all_screens"));
    }

    private static int resourceOrIcon(Context context, String key) {
        int id = resource(context, key, "drawable");
        // Falls back to the app's own icon when the name is unset or matches no drawable.
        return id > 0 ? id : context.getApplicationInfo().icon;
    }

    private static int resource(Context context, String key, String type) {
        String name = PrefReader.getString(context, key);
        // Returns 0 for an unset name, and getIdentifier also returns 0 when no resource has that
        // name and type. Example: noti_sound set to "chime" gives the id of raw resource chime if
        // one exists.
        return StringUtils.isEmpty(name) ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
