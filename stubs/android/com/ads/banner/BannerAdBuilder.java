// Stand-in (not the real SDK) for the com.ads.banner banner ad helper. It keeps no settings;
// it loads and shows no ad and uses no network.
package com.ads.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

/**
 * Banner builder: {@code with(context, holder)...load()}. {@link #load()} adds nothing to the holder.
 */
public class BannerAdBuilder {
    public static BannerAdBuilder with(Context context, ViewGroup holder) {
        return new BannerAdBuilder();
    }

    public BannerAdBuilder setAdUnitId(String adUnitId) {
        return this;
    }

    public BannerAdBuilder adUnitId(String adUnitId) {
        return setAdUnitId(adUnitId);
    }

    public BannerAdBuilder setAdSize(AdSize adSize) {
        return this;
    }

    public BannerAdBuilder adSize(AdSize adSize) {
        return setAdSize(adSize);
    }

    /** Would load the banner into the holder; does nothing here. */
    public void load() {
    }
}
