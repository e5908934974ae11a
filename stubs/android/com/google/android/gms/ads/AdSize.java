// Stand-in (not the real Google Mobile Ads SDK) for com.google.android.gms.ads.AdSize: only the
// size constants the app names. It carries no dimensions; nothing is ever drawn.
package com.google.android.gms.ads;

/**
 * Banner size constant.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
