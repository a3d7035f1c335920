/*
 * Creates a Facebook AdView for one placement, attaches a FacebookAdListener that relays the
 * outcome to the caller's listener, and starts loading; the caller keeps the returned view for
 * display and later destruction.
 */
package engine.app.ads;

import android.app.Activity;

import com.facebook.ads.AdView;

import engine.app.enums.AdNetwork;
import engine.app.listener.AppAdsListener;

/**
 * Loads one Facebook banner; the result reaches the listener through FacebookAdListener.
 */
public class FacebookBannerLoader {

    /** Returns the loading AdView, or null when the load could not start (the listener is told). */
    public static AdView load(Activity activity, String placementId, AppAdsListener listener) {
        AdView adView = new AdView(activity, placementId);
        try {
            adView.setAdListener(new FacebookAdListener(adView, listener));
        } catch (Exception e) {
            listener.onAdFailed(AdNetwork.ADS_FACEBOOK, e.getMessage());
            return null;
        }
        // The load starts only after the listener is attached, so no result goes unheard.
        adView.loadAd();
        return adView;
    }
}
