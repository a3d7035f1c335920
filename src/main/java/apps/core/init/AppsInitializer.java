/*
 * Opening the writable database at construction makes SleepingAppDbHelper create or upgrade its
 * store before any screen reads it.
 */
package apps.core.init;

import android.content.Context;

import com.veldanex.lorvelia.SleepingAppDbHelper;

/**
 * Readies the store of tracked apps the recovery screen lists, creating it on first use.
 */
public class AppsInitializer {

    public AppsInitializer(Context context) {
        SleepingAppDbHelper.getInstance(context).getWritableDatabase();
    }
}
