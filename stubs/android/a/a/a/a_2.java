// Stand-in (not the real SDK) for the promotion SDK's obfuscated dialog class. It keeps no
// settings and shows nothing: no dialog, no network.
package a.a.a;

import android.app.Activity;
import android.content.Context;

/**
 * Promotion dialog builder. {@link #b()} would show the promotion; here it does nothing.
 */
public class a_2 {

    /** Starts a builder. */
    public static a_2 a(Context context) {
        return new a_2();
    }

    /** Whether a promotion was shown instead of the exit dialog: never, here. */
    public static boolean a(Activity activity) {
        return false;
    }

    public a_2 b(int value) {
        return this;
    }

    public a_2 a(int value) {
        return this;
    }

    public a_2 c(int value) {
        return this;
    }

    public a_2 c(boolean value) {
        return this;
    }

    public a_2 a(d listener) {
        return this;
    }

    /** Would show the promotion; the stand-in shows nothing and never calls the listener. */
    public void b() {
    }
}
