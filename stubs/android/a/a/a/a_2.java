// Stand-in (not the real SDK) for the promotion SDK's obfuscated dialog class. It stores the
// builder settings and shows nothing: no dialog, no network.
package a.a.a;

import android.app.Activity;
import android.content.Context;

/**
 * Promotion dialog builder. {@link #b()} would show the promotion; here it does nothing.
 */
public class a_2 {
    private final Context context;
    private int first;
    private int second;
    private int third;
    private boolean flag;
    private d listener;

    private a_2(Context context) {
        this.context = context;
    }

    /** Starts a builder. */
    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** Whether a promotion was shown instead of the exit dialog: never, here. */
    public static boolean a(Activity activity) {
        return false;
    }

    public a_2 b(int value) {
        first = value;
        return this;
    }

    public a_2 a(int value) {
        second = value;
        return this;
    }

    public a_2 c(int value) {
        third = value;
        return this;
    }

    public a_2 c(boolean value) {
        flag = value;
        return this;
    }

    public a_2 a(d listener) {
        this.listener = listener;
        return this;
    }

    /** Would show the promotion; the stand-in shows nothing and never calls the listener. */
    public void b() {
    }
}
