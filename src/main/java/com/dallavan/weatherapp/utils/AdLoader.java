package com.dallavan.weatherapp.utils;

import android.content.Context;
import android.widget.FrameLayout;

import com.ads.banner.BannerAdBuilder;
import com.google.android.gms.ads.AdSize;
import com.lopa.forecast.weather2018.channel.R;

public class AdLoader {

    /**
     * Hands the holder to the banner builder: a smart banner when isLarge, else the small size.
     * The two network flags would pick which ad source is tried first; the builder has one.
     */
    public static void loadAd(Context context, FrameLayout holder, boolean firstNetwork, boolean secondNetwork, boolean isLarge) {
        if (holder == null) {
            return;
        }
        BannerAdBuilder.with(context, holder)
                .setAdUnitId(context.getString(R.string.smart_banner_ad_id))
                .setAdSize(isLarge ? AdSize.SMART_BANNER : com.google.android.gms.ads.d.i)
                .load();
    }
}
