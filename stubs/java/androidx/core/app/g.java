// Stand-in for androidx.core.app.NotificationCompat under its obfuscated name g: d_2 is the
// notification builder, c_2 the big-text style; both hand on to android.app.Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class g {
    public static class d_2 {
        final Notification.Builder builder;

        public d_2(Context context) {
            builder = new Notification.Builder(context);
        }

        public d_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public void q(PendingIntent intent) { builder.setContentIntent(intent); }
        public void m(boolean autoCancel) { builder.setAutoCancel(autoCancel); }
        public void r(CharSequence text) { builder.setContentText(text); }
        public void s(CharSequence title) { builder.setContentTitle(title); }
        public void L(CharSequence ticker) { builder.setTicker(ticker); }
        public void A(int argb, int onMs, int offMs) { builder.setLights(argb, onMs, offMs); }
        public void E(int priority) { builder.setPriority(priority); }
        public void p(int color) { builder.setColor(color); }
        public void H(int icon) { builder.setSmallIcon(icon); }
        public void z(Bitmap icon) { builder.setLargeIcon(icon); }
        public void u(int defaults) { builder.setDefaults(defaults); }
        public void J(c_2 style) { builder.setStyle(style.style); }
        public void x(String group) { builder.setGroup(group); }
        public void C(int number) { builder.setNumber(number); }
        public void I(Uri sound) { builder.setSound(sound); }
        public void y(boolean summary) { builder.setGroupSummary(summary); }
        public Notification c() { return builder.build(); }
    }

    public static class c_2 {
        final Notification.BigTextStyle style;

        public c_2() {
            style = new Notification.BigTextStyle();
        }

        public c_2(d_2 builder) {
            style = new Notification.BigTextStyle(builder.builder);
        }

        public void p(CharSequence title) { style.setBigContentTitle(title); }
        public void o(CharSequence text) { style.bigText(text); }
    }
}
