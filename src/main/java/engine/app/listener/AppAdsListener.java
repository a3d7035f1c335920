/*
 * Implementers must write only the two no-argument methods. The default overloads drop the view
 * and the error details, so override them to use those details.
 */
package engine.app.listener;

import android.view.View;

import engine.app.enums.AdNetwork;

/**
 * Result of loading an ad view. Network loaders report onAdLoaded(View) or
 * onAdFailed(AdNetwork, String); by default these come down to onAdReady() and onAdFailed().
 */
public interface AppAdsListener {
    void onAdReady();

    void onAdFailed();

    default void onAdLoaded(View adView) {
        onAdReady();
    }

    default void onAdFailed(AdNetwork network, String errorMessage) {
        onAdFailed();
    }
}
