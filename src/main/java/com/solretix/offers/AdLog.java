/*
 * Wraps android.util.Log with one gate per level: each method writes only when the private
 * debugEnabled flag is true and isLoggable agrees for the tag and level, so with the flag false
 * every call does nothing.
 */
package com.solretix.offers;

import android.util.Log;

public class AdLog {

    private static boolean debugEnabled = false;

    /**
     * Returns true for every tag and level, so the debugEnabled flag alone decides what is
     * written.
     */
    public static boolean isLoggable(String tag, int level) {
        return true;
    }

    public static void logDebug(String tag, String log) {

        if (debugEnabled) {
            if (isLoggable(tag, Log.DEBUG)) {
                Log.d(tag, log);
            }
        }
    }

    public static void logVerbose(String tag, String log) {

        if (debugEnabled) {
            if (isLoggable(tag, Log.VERBOSE)) {
                Log.v(tag, log);
            }
        }
    }

    public static void logInfo(String tag, String log) {

        if (debugEnabled) {
            if (isLoggable(tag, Log.INFO)) {
                Log.i(tag, log);
            }
        }
    }

    public static void logError(String tag, String log) {

        if (debugEnabled) {
            if (isLoggable(tag, Log.ERROR)) {
                Log.e(tag, log);
            }
        }
    }
}
