package app.util;

import android.util.Log;

/**
 * The analytics SDK's log. Level 1 (the default) writes warnings and errors, level 2 (debug)
 * writes everything.
 */
public final class AppLog {
    private static final String TAG = "FunnyDB";
    private static volatile int level = 1;

    public static void setLevel(int value) {
        level = value;
    }

    public static boolean isDebug() {
        return level >= 2;
    }

    public static boolean isLoggable() {
        return level >= 1;
    }

    public static boolean isEnabled() {
        return level >= 1;
    }

    public static void debug(String message) {
        if (isDebug()) Log.d(TAG, message);
    }

    public static void info(String message) {
        if (isDebug()) Log.i(TAG, message);
    }

    public static void log(String message) {
        if (isDebug()) Log.v(TAG, message);
    }

    public static void warn(String message) {
        if (isLoggable()) Log.w(TAG, message);
    }

    public static void error(String message) {
        if (isLoggable()) Log.e(TAG, message);
    }
}
