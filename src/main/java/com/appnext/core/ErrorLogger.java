/*
 * Writes a caught Throwable to the Android error log together with its stack trace.
 */
package com.appnext.core;

import android.util.Log;

/**
 * Logs the scheduler's caught failures.
 */
public class ErrorLogger {

    public static void logException(Throwable t) {
        Log.e("ErrorLogger", String.valueOf(t), t);
    }
}
