// Stand-in for androidx.core.graphics.Insets (obfuscated a0.b): left, top, right, bottom.
package a0;

public final class b_2 {
    public final int a;
    public final int b;
    public final int c;
    public final int d;

    public b_2(int left, int top, int right, int bottom) {
        a = left;
        b = top;
        c = right;
        d = bottom;
    }
}
