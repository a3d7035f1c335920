// Stand-in for Facebook Audience Network (com.facebook.ads.AudienceNetworkAds), which is not
// served: initialising hands the application context to the FacebookSdk stand-in.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        FacebookSdk.sdkInitialize(context);
        Log.d("AudienceNetworkAds", "initialized");
    }
}
