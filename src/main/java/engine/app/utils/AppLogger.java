/*
 * Forwards to LogUtils.log, so its output goes to logcat at debug priority.
 */
package engine.app.utils;

public class AppLogger {

    public static void log(String tag, String msg) {
        LogUtils.log(tag, msg);
    }
}
