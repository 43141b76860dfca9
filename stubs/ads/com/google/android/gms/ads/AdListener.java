// Stand-in for Google Mobile Ads (not served by any registry here): there is no ad network, so
// nothing is ever fetched and no listener is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
