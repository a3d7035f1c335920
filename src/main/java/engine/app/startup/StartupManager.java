/*
 * A lazily made singleton for the whole process. Its init only adds one to the stored launch count
 * and logs the new value.
 */
package engine.app.startup;

import android.content.Context;

import engine.app.launch.data.LaunchData;
import engine.app.utils.LogUtils;

/**
 * Runs once per app launch, from the launcher screen.
 */
public class StartupManager {
    private static StartupManager instance;

    /**
     * synchronized, so two threads calling first cannot each make an instance.
     */
    public static synchronized StartupManager getInstance() {
        if (instance == null) {
            instance = new StartupManager();
        }
        return instance;
    }

    /**
     * Counts the launch. The start finishes at once, so listener (the splash passes null) is
     * never called.
     */
    public void init(Context context, Object listener) {
        // Every call adds one, so calling init twice in the same launch counts two launches.
        LaunchData.countLaunch(context);
        LogUtils.log("StartupManager", "launch " + LaunchData.launchCount);
    }
}
