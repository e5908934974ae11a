// Stand-in (not the real SDK) for the com.ads.helper interstitial ad helper. It keeps no
// settings; it loads and shows no ad and uses no network.
package com.ads.helper;

import android.content.Context;

/**
 * Interstitial builder: {@code create(context)...}, then {@link #load()} and {@link #show()},
 * which do nothing.
 */
public class InterstitialAdBuilder {
    public static InterstitialAdBuilder create(Context context) {
        return new InterstitialAdBuilder();
    }

    public InterstitialAdBuilder setReloadAfterClose(boolean reloadAfterClose) {
        return this;
    }

    public InterstitialAdBuilder setAdUnitId(String adUnitId) {
        return this;
    }

    public InterstitialAdBuilder setShowWhenLoaded(boolean showWhenLoaded) {
        return this;
    }

    /** Would request an ad; does nothing here. */
    public void load() {
    }

    /** Would show the loaded ad; does nothing here. */
    public void show() {
    }
}
