package startup.core.init;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import engine.app.launch.data.LaunchData;
import engine.app.utils.LogUtils;

/**
 * Readies the engine for the main screen: the ad network its banners load from, and the launch
 * count it reads.
 */
public class StartupInitializer {

    public StartupInitializer(Context context) {
        AudienceNetworkAds.initialize(context);
        LaunchData.load(context);
        LogUtils.log("StartupInitializer", "launch " + LaunchData.launchCount);
    }
}
