// Stand-in (not the real Google Mobile Ads SDK) for the obfuscated class com.google.android.gms.ads.d
// that holds a banner size constant.
package com.google.android.gms.ads;

/**
 * Holds the smart banner size under its obfuscated name.
 */
public final class d {
    public static final AdSize i = AdSize.SMART_BANNER;

    private d() {
    }
}
