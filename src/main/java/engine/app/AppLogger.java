/*
 * Static shortcut that forwards one message to LogUtils under a fixed tag.
 */
package engine.app;

import engine.app.utils.LogUtils;

/**
 * One-argument logger; messages go out under the tag "AppLogger".
 */
public class AppLogger {

    public static void log(String msg) {
        LogUtils.log("AppLogger", msg);
    }
}
