package engine.app.ads;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

import engine.app.enums.AdNetwork;
import engine.app.listener.AppAdsListener;

/**
 * Forwards only the load result of one Facebook banner to an AppAdsListener; clicks and
 * impressions are not reported.
 */
public class FacebookAdListener implements AdListener {
    private final AdView adView;
    private final AppAdsListener listener;

    /**
     * Creates a FacebookAdListener that reports the result of loading an
     * {@link AdView}.
     *
     * @param adView
     *            An {@link AdView} used to show banner ad.
     * @param listener
     *            An {@link AppAdsListener} used to call back the result.
     * @throws Exception
     *             If adView or listener is null.
     */
    FacebookAdListener(AdView adView, AppAdsListener listener)
            throws Exception {
        this.adView = adView;
        this.listener = listener;

        if (adView == null || listener == null) {
            throw new Exception("AdView and AppAdsListener cannot be null ");
        }
    }

    /**
     * Creates LinearLayout to add {@link AdView} in case of success ad load
     * call back.
     *
     * @return A {@link LinearLayout} created programmatically
     */
    private LinearLayout createLayout() {
        LinearLayout layout = new LinearLayout(adView.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(params);
        // addView requires adView to have no parent, so a second successful load on the same
        // adView first takes it out of the earlier wrapper.
        if (adView.getParent() != null)
            ((ViewGroup) adView.getParent()).removeView(adView);
        layout.addView(adView);
        return layout;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // A new wrapper is built on each load, so the caller receives an already attached,
        // centered, full-width banner.
        LinearLayout layout = createLayout();
        listener.onAdLoaded(layout);

    }

    @Override
    public void onError(Ad ad, AdError error) {
        // Failures carry the network tag so the caller can tell which network failed.
        listener.onAdFailed(AdNetwork.ADS_FACEBOOK, error.getErrorMessage());
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

}
