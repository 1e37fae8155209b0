// Stand-in for the UMP consent SDK (not served by the registry, and an ad service is not rebuilt):
// the consent form, which is never needed here.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
