/*
 * Keeps a single boolean in a private preferences file. Reads default to true, so a fresh install
 * or cleared app data reads as a first launch until the flag is written.
 */
package engine.app.fcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Engine start flags. The app counts as on its first launch until setFirstLaunch(false).
 */
public class FcmPreferences {
    private static final String PREFS = "engine_fcm_prefs";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private final SharedPreferences prefs;

    public FcmPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        // apply updates the in-memory value at once, so the next read sees it, while the disk
        // write finishes in the background.
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }
}
