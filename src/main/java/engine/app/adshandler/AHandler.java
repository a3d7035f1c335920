/*
 * Lazily created singleton facade that forwards each call to AdsHandler's singleton, so banners,
 * full ads and cleanup all share AdsHandler's state. getInstance is synchronized, so two threads
 * cannot create two instances.
 */
package engine.app.adshandler;

import android.app.Activity;
import android.view.View;

/**
 * The ad calls of the update screens; each is served by AdsHandler.
 */
public class AHandler {
    private static AHandler instance;

    public static synchronized AHandler getInstance() {
        if (instance == null) {
            instance = new AHandler();
        }
        return instance;
    }

    public View getBannerHeader(Activity activity) {
        return AdsHandler.getInstance().getBannerView(activity);
    }

    public View getBannerRectangle(Activity activity) {
        return AdsHandler.getInstance().getRectangleView(activity);
    }

    /** A launch shows the full ad. */
    public void handleAppLaunch(Activity activity) {
        // The same as showFullAds with isTimer false.
        AdsHandler.getInstance().showFullAds(activity, false);
    }

    public void showFullAds(Activity activity, boolean isTimer) {
        AdsHandler.getInstance().showFullAds(activity, isTimer);
    }

    public void destroy() {
        AdsHandler.getInstance().destroy();
    }
}
