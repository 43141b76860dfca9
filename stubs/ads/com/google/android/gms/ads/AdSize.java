// Stand-in for Google Mobile Ads (not served by any registry here): there is no ad network, so
// nothing is ever fetched and no listener is ever called.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Sizes carry no dimensions, unlike the library's.
     */
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
