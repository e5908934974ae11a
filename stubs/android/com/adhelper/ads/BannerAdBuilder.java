// Stand-in (not the real SDK) for the com.adhelper.ads banner ad helper. It keeps no settings;
// it loads and shows no ad and uses no network.
package com.adhelper.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

/**
 * Banner builder: {@code create(context, holder)...build()}. {@link #build()} adds nothing to the holder.
 */
public class BannerAdBuilder {
    public static BannerAdBuilder create(Context context, ViewGroup holder) {
        return new BannerAdBuilder();
    }

    public BannerAdBuilder setAdSize(AdSize adSize) {
        return this;
    }

    public BannerAdBuilder setBannerUnitId(String bannerUnitId) {
        return this;
    }

    /** Would load the banner into the holder; does nothing here. */
    public void build() {
    }
}
