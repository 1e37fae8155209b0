/*
 * Requests a consent-status update and shows a consent form when one is required, then starts ad
 * SDK initialisation on a background thread without waiting for the consent callbacks. When
 * initialisation completes, it applies a G content rating and child-directed tagging to later
 * requests, queues the first interstitial load on the handler and sets initialised.
 * getBannerAdInfo and ShowInterstitialAd do nothing until that flag is set. Banner calls run in
 * order: getBannerAdInfo builds the view, ShowBannerAd loads it, Pause and Resume toggle it, and
 * StopBannerAds destroys it.
 */
package net.peltanex.jblapps.halma;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/*
   Consent handling, banner ads and interstitial ads
 */
class AdOperations {

    private static final String TAG="AdOperations";

    public final boolean NoAds=false;

    private final Activity activity;
    private ConsentInformation consentInformation=null;
    private boolean initialised=false;

    private InterstitialAd mInterstitialAd=null;
    private boolean ad_failed_to_load=false; //if interstitial ad not loaded, will reload on the next ShowInterstitialAd call

    private boolean bannerad_shown=false;
    private boolean bannerad_paused=false;

    /**
     * Returned to the caller with the view and its pixel size, both filled in by getBannerAdInfo.
     */
    public static class BannerAdInfo
    {
        AdView view=null;
        int width=0, height=0;
    }
    /**
     * One instance is reused across calls. It is null until the first getBannerAdInfo after
     * initialisation, and null again after StopBannerAds.
     */
    private BannerAdInfo banner_ad_info=null;

    AdOperations(Activity activity)
    {
        this.activity=activity;
        ConsentRequestParameters params=new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation=UserMessagingPlatform.getConsentInformation(activity);
        // The success callback asks the platform to load and show the form only if one is
        // required, and logs any form error. The failure callback only logs. Neither path retries.
        consentInformation.requestConsentInfoUpdate(activity,params,
                ()-> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,(FormError formError)->
                {
                    if (formError!=null)
                        Log.w(TAG,String.format("%s: %s",formError.getErrorCode(),formError.getMessage()));
                })
        ,(FormError formError)->Log.w(TAG,String.format("%s: %s",formError.getErrorCode(),formError.getMessage())) );

        // Runs straight after the consent request is issued, because requestConsentInfoUpdate
        // reports its result through callbacks rather than blocking.
        ad_initialise();
    }

    public void resetConsent()
    {
        if (consentInformation!=null)
            consentInformation.reset();
    }

    private void ad_initialise()
    {
        // The initialisation completion listener runs later; until then initialised stays false.
        Thread initialise=new Thread(()->
                MobileAds.initialize(activity,
                        (InitializationStatus initializationStatus)->
                        {
                            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                                    .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                                    .build());
                            // Posting to initialise_handler runs the first interstitial load on
                            // the thread that built this object, not on the callback's thread.
                            // Exceptions from that load are logged, not rethrown.
                            initialise_handler.post(
                                    ()->
                                    {
                                        try { load_interstitial_ad(); }
                                        catch (Exception e) { Log.e("HALMAXAdOperations","exception calling load_interstitial_ad"+e); }
                                    });
                            // Set after the load is only queued, so ShowInterstitialAd can run
                            // before any ad has arrived and then just returns false.
                            initialised=true;
                        })
        );

        initialise.start();
    }
    /**
     * Field initialisers run before the constructor body, so this handler already exists when
     * ad_initialise starts, even though it is declared below it.
     */
    private final Handler initialise_handler=new Handler();

    /**
     * Returns null before initialisation. Each call creates a new AdView and clears the shown and
     * paused flags, so ShowBannerAd must be called again to load it.
     */
    public BannerAdInfo getBannerAdInfo(int availablewidth)
    {
        if (!initialised)
            return null;

        if (banner_ad_info==null)
            banner_ad_info=new BannerAdInfo();

        banner_ad_info.view=new AdView(activity);
        // Get an anchored adaptive banner size for the available width (converted to dp)
        AdSize size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity,
                (int) (availablewidth / Halma.Screen.density));

        // The adaptive size is turned back into pixels so the caller can lay the banner out in
        // screen units.
        banner_ad_info.width = size.getWidthInPixels(activity);
        banner_ad_info.height = size.getHeightInPixels(activity);

        banner_ad_info.view.setAdSize(size);
        // Halma.Debug selects which of two ad unit IDs the banner uses.
        banner_ad_info.view.setAdUnitId(Halma.Debug?"ca-app-pub-3940256099942544/6300978111":"ca-app-pub-0000000000000000/0000000000");

        bannerad_paused=false;
        bannerad_shown=false;

        return banner_ad_info;
    }

    /**
     * Does nothing unless getBannerAdInfo has built a view and StopBannerAds has not since cleared
     * it.
     */
    public void ShowBannerAd()
    {
        if (banner_ad_info!=null)
        {
            banner_ad_info.view.loadAd(new AdRequest.Builder().build());
            bannerad_shown = true;
        }
    }

    public void PauseBannerAd()
    {
        // The two flags pair pause with resume: only a shown, running banner is paused, and only a
        // paused one is resumed, so repeated lifecycle calls are ignored.
        if (banner_ad_info!=null && bannerad_shown && !bannerad_paused) {
            banner_ad_info.view.pause();
            bannerad_paused = true;
        }
    }

    public void ResumeBannerAd()
    {
        if (banner_ad_info!=null && bannerad_shown && bannerad_paused) {
            banner_ad_info.view.resume();
            bannerad_paused = false;
        }
    }

    /**
     * Clearing every field lets a later getBannerAdInfo start from a fresh state.
     */
    public void StopBannerAds()
    {
        if (banner_ad_info!=null) {
            banner_ad_info.view.destroy();
            banner_ad_info = null;
            bannerad_paused = false;
            bannerad_shown = false;
        }
    }

    /**
     * Returns true only when a loaded ad was passed to show. It returns false when not initialised
     * or when no ad is ready.
     */
    public boolean ShowInterstitialAd(Activity activity)
    {
        if (!initialised)
            return false;

        if (mInterstitialAd==null) {
            // The flag is cleared before reloading, so each failed load gets one retry here rather
            // than one per call.
            if (ad_failed_to_load) {
                ad_failed_to_load = false;
                load_interstitial_ad();
            }

            return false; //it's normal to not have an ad at the time of call
        }

        // Each callback drops the used ad. Dismissal and a failure to show start the next load,
        // while a successful show alone does not.
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                //ad now used, load the next immediately
                mInterstitialAd = null;
                load_interstitial_ad();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                //ad will not be reused, load the next
                mInterstitialAd = null;
                load_interstitial_ad();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                //showed, ad will not be reused
                mInterstitialAd = null;
            }
        });
        mInterstitialAd.show(activity);

        return true;
    }

    /**
     * Loading is asynchronous. The callback either stores the ad or sets ad_failed_to_load, which
     * ShowInterstitialAd uses to retry.
     */
    private void load_interstitial_ad()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, Halma.Debug?"ca-app-pub-3940256099942544/1033173712":"ca-app-pub-0000000000000000/1111111111",adRequest,
            new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd=null;
                ad_failed_to_load=true;
            }
        });
    }
}
