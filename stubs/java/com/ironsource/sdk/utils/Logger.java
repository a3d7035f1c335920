// Stand-in for IronSource's com.ironsource.sdk.utils.Logger (the SDK is not served): writes to
// the Android log.
package com.ironsource.sdk.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
