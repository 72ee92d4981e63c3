/*
 * Static debug logging under one tag that appends the calling frame to each message; every method
 * returns at once unless enabled is true, and enabled starts false.
 */
package com.xy.infinitewar;

import android.util.Log;

public class GameLog {

    private static boolean enabled = false;

    private GameLog(){}


    public static void logCaller() {
        if(enabled) {
            // On Android, stack index 3 is past the stack-walking frames and this method, so it
            // names the code that called the logger.
            Log.d("fortConquer", " at " + Thread.currentThread().getStackTrace()[3].toString());
        }
    }

    public static void logDebug(String s) {
        if(enabled) {
            Log.d("fortConquer", s + " at " + Thread.currentThread().getStackTrace()[3].toString());
        }
    }

    public static void logError(String s) {
        if(enabled) {
            Log.e("fortConquer", s + " at " + Thread.currentThread().getStackTrace()[3].toString());
        }
    }
}
