/*
 * Has a single method, so a lambda can implement it.
 */
package engine.app.listener;

/**
 * Told when a full-screen ad has closed.
 */
public interface FullAdsCloseListener {
    void onClosedFullAds();
}
