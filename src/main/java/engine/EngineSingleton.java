/*
 * Provides one shared instance, created lazily with a double-checked lock on the AdsHandler class;
 * its two strings match the full_ads_type extra key and its Launch value.
 */
package engine;

import engine.app.adshandler.AdsHandler;

public class EngineSingleton {
    private static EngineSingleton instance;
    public String full_ad_type = "full_ads_type";
    public String fullads_launch_type = "Launch";

    public static EngineSingleton getInstance() {
        if (instance == null) {
            synchronized (AdsHandler.class) {
                if (instance == null) {
                    instance = new EngineSingleton();
                }
            }
        }

        return instance;
    }


}
