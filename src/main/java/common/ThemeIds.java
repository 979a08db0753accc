/*
 * Exposes the popup window style's resource id as a constant.
 */
package common;

import com.zennevio.app.R;

public final class ThemeIds {
    public static final int popupWindowTheme = R.style.PopupWindowTheme;
}
