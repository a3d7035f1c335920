package engine;

import engine.app.adshandler.AdsHandler;

public class EngineSingleton {
    private static EngineSingleton instance;

    /**
     * Created on first call; the lock is taken only while instance is still null.
     */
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
