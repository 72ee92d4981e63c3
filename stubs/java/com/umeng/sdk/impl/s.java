// Stand-in for the ad SDK's logger (com.umeng.sdk.impl.s).
package com.umeng.sdk.impl;

import android.util.Log;

public class s {
    private static final String TAG = "adsdk";

    /** Logs the caller's place. */
    public static void d() {
        Log.d(TAG, String.valueOf(new Throwable().getStackTrace()[1]));
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
