// Stand-in for androidx.core.view.WindowInsetsCompat (obfuscated j0.t1): wraps the framework WindowInsets.
package j0;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class t1_2 {
    final WindowInsets insets;

    t1_2(WindowInsets insets) {
        this.insets = insets;
    }

    public a0.b_2 f(int typeMask) {
        Insets i = insets.getInsets(typeMask);
        return new a0.b_2(i.left, i.top, i.right, i.bottom);
    }

    // WindowInsetsCompat.Type
    public static final class p_2 {
        public static int d() {
            return WindowInsets.Type.systemBars();
        }
    }
}
