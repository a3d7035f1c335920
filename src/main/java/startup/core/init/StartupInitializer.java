/*
 * The constructor does all the work. It refreshes LaunchData.launchCount from storage and logs it,
 * without counting a new launch, so the count stays as StartupManager left it.
 */
package startup.core.init;

import android.content.Context;


import engine.app.launch.data.LaunchData;
import engine.app.utils.LogUtils;

/**
 * Readies the engine for the main screen: the launch count it reads. (The ad networks are
 * initialised once, by EngineApplication.)
 */
public class StartupInitializer {

    public StartupInitializer(Context context) {
        LaunchData.load(context);
        LogUtils.log("StartupInitializer", "launch " + LaunchData.launchCount);
    }
}
