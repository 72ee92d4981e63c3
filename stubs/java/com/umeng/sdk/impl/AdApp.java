// Stand-in for the ad SDK's Application base class (com.umeng.sdk.impl.AdApp).
package com.umeng.sdk.impl;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;

public class AdApp extends Application {
    private static AdApp app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    /** Receives the game's config; the stand-in has no ad network to configure with it. */
    public void j(Map<String, Object> config) {
    }

    /** Starts the ad SDK once the permissions are answered; the stand-in has nothing to start. */
    public void vL() {
    }

    /** The install id: made once, then kept in the app's preferences. */
    public static synchronized String vJ() {
        SharedPreferences prefs = app.getSharedPreferences("adapp", MODE_PRIVATE);
        String id = prefs.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", id).apply();
        }
        return id;
    }
}
