/*
 * Every message goes to logcat at debug priority under the caller's tag. Nothing is filtered or
 * buffered, so each call writes one log line.
 */
package engine.app.utils;

import android.util.Log;

/**
 * The engine's debug logger; DebugLogger, engine.app.utils.AppLogger and engine.app.AppLogger
 * write through it. A null message is logged as "null" (Log rejects null messages).
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
