/*
 * The count lives in a private preferences file and is mirrored in the static launchCount, which
 * other classes read directly. load only refreshes the mirror from storage; countLaunch adds one,
 * stores it and updates the mirror.
 */
package engine.app.launch.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How many times the app has been launched (1 on the first launch), kept across restarts.
 */
public class LaunchData {
    private static final String PREFS = "engine_launch_data";
    private static final String KEY_COUNT = "launch_count";
    /**
     * Stays 0 until load or countLaunch runs in this process.
     */
    public static int launchCount;

    /** Reads the stored count. */
    public static void load(Context context) {
        launchCount = prefs(context).getInt(KEY_COUNT, 0);
    }

    /** Counts one launch and stores it. */
    public static void countLaunch(Context context) {
        SharedPreferences prefs = prefs(context);
        // Reads the stored value, not launchCount, so counting works even if load never ran: a
        // stored 4 becomes 5 and is written back.
        launchCount = prefs.getInt(KEY_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_COUNT, launchCount).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
