// Stand-in for androidx.appcompat.app.AlertDialog (obfuscated b) and its Builder (a_2):
// hands on to the framework android.app.AlertDialog.Builder.
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class b_2 {
    public static final class a_2 {
        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public a_2 g(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public a_2 k(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public a_2 j(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public a_2 d(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public AlertDialog a() {
            return builder.create();
        }

        public AlertDialog o() {
            return builder.show();
        }
    }
}
