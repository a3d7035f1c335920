/*
 * Both ids live in one private preferences file under separate keys, and storedId makes each kept
 * UUID the first time it is asked for. The virtual GCM id is always the kept UUID. The unique id
 * prefers the system ANDROID_ID and reads its own kept UUID only when the system id is missing.
 */
package engine.app.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device ids sent with update requests. With no push service here, the virtual GCM id is a random
 * id made once and kept.
 */
public class GCMPreferences {
    private static final String PREFS = "engine_gcm_prefs";
    private static final String KEY_VIRTUAL_ID = "virtual_gcm_id";
    private static final String KEY_UNIQUE_ID = "unique_id";
    private final Context context;
    private final SharedPreferences prefs;

    public GCMPreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getVirtualGCMID() {
        return storedId(KEY_VIRTUAL_ID);
    }

    /** The device's ANDROID_ID, or a kept random id when the device has none. */
    public String getUniqueId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null and an empty ANDROID_ID both count as missing; the fallback UUID is then made
        // once and returned on every later call.
        return TextUtils.isEmpty(androidId) ? storedId(KEY_UNIQUE_ID) : androidId;
    }

    private String storedId(String key) {
        // The lock is on the class, not the instance, so two GCMPreferences objects cannot each
        // make and store a different id for the same key at the same time.
        synchronized (GCMPreferences.class) {
            String id = prefs.getString(key, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // apply returns before the disk write, but the value is already in memory, so the
                // next call finds it and returns the same id.
                prefs.edit().putString(key, id).apply();
            }
            return id;
        }
    }
}
