// Stand-in (not the real SDK) for the com.ads.helper interstitial ad helper. It stores the
// settings; it loads and shows no ad and uses no network.
package com.ads.helper;

import android.content.Context;

/**
 * Interstitial builder: {@code create(context)...}, then {@link #load()} and {@link #show()},
 * which do nothing.
 */
public class InterstitialAdBuilder {
    private final Context context;
    private boolean reloadAfterClose;
    private String adUnitId;
    private boolean showWhenLoaded;

    private InterstitialAdBuilder(Context context) {
        this.context = context;
    }

    public static InterstitialAdBuilder create(Context context) {
        return new InterstitialAdBuilder(context);
    }

    public InterstitialAdBuilder setReloadAfterClose(boolean reloadAfterClose) {
        this.reloadAfterClose = reloadAfterClose;
        return this;
    }

    public InterstitialAdBuilder setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public InterstitialAdBuilder setShowWhenLoaded(boolean showWhenLoaded) {
        this.showWhenLoaded = showWhenLoaded;
        return this;
    }

    /** Would request an ad; does nothing here. */
    public void load() {
    }

    /** Would show the loaded ad; does nothing here. */
    public void show() {
    }
}
