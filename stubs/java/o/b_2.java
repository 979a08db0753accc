// Stand-in for androidx.browser.customtabs.CustomTabsIntent (obfuscated o.b) and its Builder (e_2):
// a framework ACTION_VIEW intent carrying the custom tabs session extra.
package o;

import android.content.Intent;
import android.os.Bundle;

public final class b_2 {
    public final Intent a;

    b_2(Intent intent) {
        a = intent;
    }

    public static final class e_2 {
        public b_2 a() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Bundle extras = new Bundle();
            extras.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(extras);
            return new b_2(intent);
        }
    }
}
