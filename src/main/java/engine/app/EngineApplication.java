/*
 * Starts the ad SDKs when the process starts and registers one lifecycle callback that also
 * receives engine events. onCreate sets AppLovin's mediation provider and initializes AppLovin and
 * the Audience Network. It then registers the callback for both activity and process lifecycle,
 * and dispatchEvent forwards events to it.
 */
package engine.app;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AudienceNetworkAds;

import engine.app.events.EngineEvent;

public class EngineApplication extends core.app.BaseApplication {
    private EngineActivityCallback callback;

    /**
     * Events sent before onCreate registers the callback are dropped.
     */
    public void dispatchEvent(EngineEvent event) {
        if (callback != null) {
            callback.handleEvent(event);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
            }
        });

        AudienceNetworkAds.initialize(this);

        AppLovinSdk.getInstance( this ).initializeSdk();

        // The null check keeps the callback from being registered twice.
        if (callback == null) {
            callback = new EngineActivityCallback();
            registerActivityLifecycleCallbacks(callback);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(callback);
        }



    }
}
