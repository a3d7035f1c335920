// Stand-in for the Facebook SDK core (com.facebook.FacebookSdk), which is not served: it only
// keeps the application context handed to it (by AudienceNetworkAds.initialize).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The context given to sdkInitialize, or null before it ran. */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
