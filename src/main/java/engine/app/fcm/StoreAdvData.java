/*
 * Stores one string in a private preferences file; getStoredId returns what setStoredId last
 * wrote, or "NA".
 */
package engine.app.fcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the advertising id of this install; "NA" until one is stored.
 */
public class StoreAdvData {
    private static final String PREFS = "engine_adv_data";
    private static final String KEY_ID = "stored_id";
    private final SharedPreferences prefs;

    public StoreAdvData(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getStoredId() {
        return prefs.getString(KEY_ID, "NA");
    }

    public void setStoredId(String id) {
        // Writing null with putString removes the key, so the next read returns "NA" again.
        prefs.edit().putString(KEY_ID, id).apply();
    }
}
