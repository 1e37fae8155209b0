// Stand-in for Google Mobile Ads (not served by the registry, and an ad service is not rebuilt):
// the error of an ad load; the stand-in's loads report "no fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
