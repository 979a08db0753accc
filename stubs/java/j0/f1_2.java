// Stand-in for androidx.core.view.WindowCompat (obfuscated j0.f1): hands on to the framework Window.
package j0;

import android.view.Window;

public final class f1_2 {
    public static void b(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
