// Stand-in for the AppLovin SDK (com.applovin.sdk.AppLovinSdk), which is not served: it keeps the
// mediation provider and reports initialisation on the main looper; no network is contacted.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;
    private String mediationProvider;
    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        getInstance(context).initializeSdk();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
        }
    }

    public void initializeSdk() {
        if (!initialized) {
            initialized = true;
            Log.d(TAG, "initialized, mediation provider " + mediationProvider);
        }
    }
}
