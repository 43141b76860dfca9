// Stand-in for Google Mobile Ads (not served by any registry here): there is no ad network, so
// nothing is ever fetched and no listener is ever called.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
