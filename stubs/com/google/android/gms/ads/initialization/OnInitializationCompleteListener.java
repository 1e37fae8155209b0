// Stand-in for Google Mobile Ads (not served by the registry, and an ad service is not rebuilt):
// called when initialisation completes.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
