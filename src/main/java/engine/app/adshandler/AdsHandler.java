/*
 * Singleton behind every ad call. Each banner request returns a fresh AdsContainerLayout at once
 * and starts a Facebook banner load whose view goes into that container when it loads; every
 * AdView that started loading stays in adViews until destroyAds finds its activity finishing or
 * destroyed. Full-ad calls only log and post their listener callback to the main looper, so the
 * listener runs after the caller returns. The menu helpers start intents for exit, terms, privacy
 * and more apps.
 */
package engine.app.adshandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import engine.TransLaunchFullAdsActivity;
import engine.app.ads.FacebookBannerLoader;
import engine.app.ads.ImageEncoder;
import engine.app.analytics.AnalyticsLogger;
import engine.app.enums.AdNetwork;
import engine.app.listener.AppAdsListener;
import engine.app.listener.FullAdsCacheListener;
import engine.app.listener.FullAdsCloseListener;
import engine.app.utils.LogUtils;
import engine.widget.AdsContainerLayout;

/**
 * The app's ads: banner views (a container the Facebook banner is loaded into), the full-screen
 * ad flow and the engine's menu actions. Full-screen ads come from no network here, so they
 * report loaded and closed at once (on the main looper).
 */
public class AdsHandler {
    private static final String TAG = "AdsHandler";
    private static final String TERMS_URL = "https://example.com/terms";
    private static final String PRIVACY_URL = "https://example.com/privacy";
    private static final String BANNER_PLACEMENT = "banner";
    private static final String RECTANGLE_PLACEMENT = "rectangle";
    private static final String LIST_PLACEMENT = "list_banner";
    private static AdsHandler instance;
    /**
     * Posting to the main looper keeps listener callbacks on the main thread and after the call,
     * whatever thread made it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every AdView that started loading stays here until destroyAds finds its screen gone.
     */
    private final List<AdView> adViews = new ArrayList<>();

    /**
     * Synchronized so first calls from different threads share one instance.
     */
    public static synchronized AdsHandler getInstance() {
        if (instance == null) {
            instance = new AdsHandler();
        }
        return instance;
    }

    public View getBannerView(Activity activity) {
        // Each call builds a new container and starts a new load, so each screen gets its own
        // view.
        return adContainer(activity, BANNER_PLACEMENT, null);
    }

    /** The splash banner; listener hears onAdReady or onAdFailed once the banner reports. */
    public View getSplashBanner(Activity activity, AppAdsListener listener) {
        return adContainer(activity, BANNER_PLACEMENT, listener);
    }

    public View getRectangleView(Activity activity) {
        return adContainer(activity, RECTANGLE_PLACEMENT, null);
    }

    public View getRectangleBanner(Activity activity) {
        return adContainer(activity, RECTANGLE_PLACEMENT, null);
    }

    public View getListBannerView(Activity activity) {
        return adContainer(activity, LIST_PLACEMENT, null);
    }

    public View getListAdView(Activity activity) {
        return adContainer(activity, LIST_PLACEMENT, null);
    }

    /** Preloads the full ad and reports the result on the main looper. */
    public void cacheFullAds(Activity activity, FullAdsCacheListener listener) {
        LogUtils.log(TAG, "cacheFullAds " + activity);
        // The listener runs in a later turn of the main loop, never inside this call.
        mainHandler.post(listener::onFullAdLoaded);
    }

    public void showFullAds(Activity activity, boolean isTimer) {
        // Only logs; no listener is told.
        LogUtils.log(TAG, "showFullAds " + activity + " timer " + isTimer + ": no full ad to show");
    }

    public void showFullAdsOnLaunch(Activity activity, FullAdsCloseListener listener) {
        LogUtils.log(TAG, "showFullAdsOnLaunch " + activity);
        // Posting the close at once lets the launch flow go on as if an ad had been shown and
        // dismissed.
        mainHandler.post(listener::onClosedFullAds);
    }

    public void showFullAdsOnExit(Activity activity, FullAdsCloseListener listener) {
        LogUtils.log(TAG, "showFullAdsOnExit " + activity);
        mainHandler.post(listener::onClosedFullAds);
    }

    /** Leaves the screen through the exit full-ad screen. */
    public void handleExit(Activity activity) {
        activity.startActivity(new Intent(activity, TransLaunchFullAdsActivity.class)
                .putExtra("full_ads_type", "Exit"));
        // Finishing after starting the exit screen takes this screen off the back stack.
        activity.finish();
    }

    public void onNotificationOpened(Activity activity) {
        AnalyticsLogger.logEvent2(activity, "Notification_Opened");
    }

    /** The drawer header promotes the publisher's other apps. */
    public void handleHeaderClick(Activity activity) {
        new ImageEncoder().showMoreApps(activity);
    }

    /** No app update: the screen simply carries on. */
    public void handleUpdateNotAvailable(Activity activity) {
        LogUtils.log(TAG, "no app update for " + activity);
    }

    public void showTermsAndConditions(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_URL)));
    }

    public void showPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_URL)));
    }

    /** Releases the banners of screens that are finishing or gone. */
    public void destroyAds() {
        for (Iterator<AdView> it = adViews.iterator(); it.hasNext(); ) {
            AdView adView = it.next();
            // The cast relies on FacebookBannerLoader building each AdView on an Activity; that
            // activity's state decides whether the view is released.
            Activity owner = (Activity) adView.getContext();
            if (owner.isFinishing() || owner.isDestroyed()) {
                adView.destroy();
                // Removing through the iterator avoids ConcurrentModificationException during the
                // loop.
                it.remove();
            }
        }
    }

    public void destroy() {
        // Only banners of finishing or destroyed screens are released; those of live screens stay
        // tracked.
        destroyAds();
    }

    /**
     * An empty container the banner is added to once it loads; listener, if any, hears the
     * result.
     */
    private View adContainer(Activity activity, String placementId, AppAdsListener listener) {
        AdsContainerLayout container = new AdsContainerLayout(activity, activity);
        AdView adView = FacebookBannerLoader.load(activity, placementId, new AppAdsListener() {
            @Override
            public void onAdLoaded(View adLayout) {
                // The loaded view goes into the container the caller has already placed, then the
                // caller's listener hears onAdReady.
                container.addView(adLayout);
                onAdReady();
            }

            @Override
            public void onAdReady() {
                if (listener != null) {
                    listener.onAdReady();
                }
            }

            @Override
            public void onAdFailed(AdNetwork network, String errorMessage) {
                LogUtils.log(TAG, network + " banner failed: " + errorMessage);
                // Both failure paths end in the no-argument onAdFailed, so the caller's listener
                // hears one failure, without its details.
                onAdFailed();
            }

            @Override
            public void onAdFailed() {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });
        // null means the load could not start and failure was already reported, so nothing is
        // tracked and the empty container is still returned.
        if (adView != null) {
            adViews.add(adView);
        }
        return container;
    }
}
