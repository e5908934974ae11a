// Stand-in (not the real SDK) for the com.adhelper.ads interstitial ad helper. It keeps no
// settings; it loads and shows no ad and uses no network.
package com.adhelper.ads;

import android.content.Context;

/**
 * Interstitial builder: {@code with(context)...}, then {@link #loadAd()} and {@link #showAd()},
 * which do nothing.
 */
public class InterstitialAdBuilder {
    public static InterstitialAdBuilder with(Context context) {
        return new InterstitialAdBuilder();
    }

    public InterstitialAdBuilder setAutoReload(boolean autoReload) {
        return this;
    }

    public InterstitialAdBuilder setAdUnitId(String adUnitId) {
        return this;
    }

    public InterstitialAdBuilder setShowOnLoad(boolean showOnLoad) {
        return this;
    }

    /** Would request an ad; does nothing here. */
    public void loadAd() {
    }

    /** Would show the loaded ad; does nothing here. */
    public void showAd() {
    }
}
