/*
 * Static logging facade under one fixed tag that appends a stack frame to each message. Output is
 * written when debugging is switched on through setDebugEnabled, or when the platform reports the
 * tag loggable at the requested level.
 */
package com.df.recharge;

import android.util.Log;

public class Logger {
    private static final String TAG = "dfsdk";

    private Logger() {
    }

    private static boolean debugEnabled;

    private static boolean isLoggable(int level) {
        // The debug flag bypasses the platform level check entirely.
        if (debugEnabled) {
            return true;
        }
        return Log.isLoggable(TAG, level);
    }

    public static void debugTrace() {
        if (isLoggable(Log.DEBUG)) {
            // Takes the frame at index 3 of the current thread's trace; calling through an extra
            // wrapper method would shift which frame this is.
            StackTraceElement stack = Thread.currentThread().getStackTrace()[3];
            Log.d(TAG, " at " + stack.toString());
        }
    }

    public static void debug(String message) {
        if (isLoggable(Log.DEBUG)) {
            StackTraceElement stack = Thread.currentThread().getStackTrace()[3];
            Log.d(TAG, message + " at " + stack.toString());
        }
    }

    public static void error(String message) {
        if (isLoggable(Log.ERROR)) {
            StackTraceElement stack = Thread.currentThread().getStackTrace()[3];
            Log.e(TAG, message + " at " + stack.toString());
        }
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        Logger.debugEnabled = debugEnabled;
    }
}
