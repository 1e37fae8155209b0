// Stand-in for the UMP consent SDK (not served by the registry, and an ad service is not rebuilt):
// a consent update succeeds at once; reset is logged under tag "Consent".
package com.google.android.ump;

import android.app.Activity;
import android.util.Log;

public class ConsentInformation {
    private static final String TAG = "Consent";

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    ConsentInformation() {}

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        success.onConsentInfoUpdateSuccess();
    }

    public void reset() {
        Log.i(TAG, "reset");
    }
}
