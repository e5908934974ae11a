package com.dallavan.weatherapp.utils;

import android.content.Context;
import android.widget.FrameLayout;

import com.ads.banner.BannerAdBuilder;
import com.google.android.gms.ads.AdSize;
import com.lopa.forecast.weather2018.channel.R;

public class AdLoader {

    /**
     * Hands the holder to the banner builder with the smart banner, the one size the stand-in has;
     * isLarge and the two network flags would pick the size and the first ad source; there is one of each.
     */
    public static void loadAd(Context context, FrameLayout holder, boolean firstNetwork, boolean secondNetwork, boolean isLarge) {
        if (holder == null) {
            return;
        }
        BannerAdBuilder.with(context, holder)
                .setAdUnitId(context.getString(R.string.smart_banner_ad_id))
                .setAdSize(AdSize.SMART_BANNER)
                .load();
    }
}
