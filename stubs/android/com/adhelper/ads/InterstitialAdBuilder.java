// Stand-in (not the real SDK) for the com.adhelper.ads interstitial ad helper. It stores the
// settings; it loads and shows no ad and uses no network.
package com.adhelper.ads;

import android.content.Context;

/**
 * Interstitial builder: {@code with(context)...}, then {@link #loadAd()} and {@link #showAd()},
 * which do nothing.
 */
public class InterstitialAdBuilder {
    private final Context context;
    private boolean autoReload;
    private String adUnitId;
    private boolean showOnLoad;

    private InterstitialAdBuilder(Context context) {
        this.context = context;
    }

    public static InterstitialAdBuilder with(Context context) {
        return new InterstitialAdBuilder(context);
    }

    public InterstitialAdBuilder setAutoReload(boolean autoReload) {
        this.autoReload = autoReload;
        return this;
    }

    public InterstitialAdBuilder setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public InterstitialAdBuilder setShowOnLoad(boolean showOnLoad) {
        this.showOnLoad = showOnLoad;
        return this;
    }

    /** Would request an ad; does nothing here. */
    public void loadAd() {
    }

    /** Would show the loaded ad; does nothing here. */
    public void showAd() {
    }
}
