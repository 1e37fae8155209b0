// Stand-in for Google Mobile Ads (not served by the registry, and an ad service is not rebuilt):
// the state that initialisation reports.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
