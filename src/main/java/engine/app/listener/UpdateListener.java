/*
 * UpdateManager reports every checkForUpdate outcome through one of these two methods.
 */
package engine.app.listener;

/**
 * Result of the in-app update check.
 */
public interface UpdateListener {
    void onUpdateAvailable();

    void onUpdateNotAvailable();
}
