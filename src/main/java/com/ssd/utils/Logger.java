/*
 * Wraps android.util.Log with one process-wide minimum level, and drops messages below it before
 * they reach Log. The default, VERBOSE, lets everything through.
 */
package com.ssd.utils;

import android.util.Log;

public final class Logger {

    private static int logLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void e(String tag, Throwable throwable) {
        // Errors are logged as the full stack trace text rather than as a message.
        log(Log.ERROR, tag, Log.getStackTraceString(throwable));
    }

    private static void log(int level, String tag, String message) {
        // Levels compare as ints: with the minimum set to INFO, v and d are dropped while i, w and
        // e print.
        if (level >= logLevel) {
            Log.println(level, tag, message);
        }
    }
}
