// Stand-in for Google Mobile Ads (not served by any registry here): there is no ad network, so
// nothing is ever fetched and no listener is ever called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * Displays nothing; the library shows a loaded ad.
     */
    public void show() {
    }
}
