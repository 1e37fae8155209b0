// Stand-in for Google Mobile Ads (not served by the registry, and an ad service is not rebuilt):
// a request for an ad, with nothing to set.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
