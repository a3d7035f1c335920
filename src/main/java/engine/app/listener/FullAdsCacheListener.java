/*
 * Two outcomes with no payload: the caller learns only success or failure.
 */
package engine.app.listener;

/**
 * Result of preloading a full-screen ad.
 */
public interface FullAdsCacheListener {
    void onFullAdLoaded();

    void onFullAdFailed();
}
