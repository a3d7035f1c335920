/*
 * Same as AppLogger: it passes through to LogUtils at debug priority.
 */
package engine.app.utils;

public class DebugLogger {

    public static void log(String tag, String msg) {
        LogUtils.log(tag, msg);
    }
}
