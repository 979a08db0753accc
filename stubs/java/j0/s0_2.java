// Stand-in for androidx.core.view.ViewCompat (obfuscated j0.s0): setOnApplyWindowInsetsListener on the framework View.
package j0;

import android.view.View;

public final class s0_2 {
    public interface Listener {
        t1_2 a(View v, t1_2 insets);
    }

    public static void r0(View view, Listener listener) {
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.a(v, new t1_2(insets)).insets);
    }
}
