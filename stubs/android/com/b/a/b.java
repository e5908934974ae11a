// Stand-in (not the real SDK) for the ad SDK's obfuscated interstitial builder com.b.a.b. It
// keeps no settings; it loads and shows no ad and uses no network.
package com.b.a;

import android.content.Context;

/**
 * Interstitial ad builder: {@code a(boolean)}, {@code a(String)} and {@code b(boolean)} return the
 * builder; {@code a()} (load) and {@code b()} (show) do nothing.
 */
public class b {
    public static b a(Context context) {
        return new b();
    }

    public b a(boolean reload) {
        return this;
    }

    public b a(String adUnitId) {
        return this;
    }

    public b b(boolean showWhenLoaded) {
        return this;
    }

    /** Load: nothing is requested. */
    public void a() {
    }

    /** Show: nothing is shown. */
    public void b() {
    }
}
