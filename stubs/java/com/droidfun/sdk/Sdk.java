// Stand-in for the droidfun ad SDK: rewarded video, interstitials and the remote config.
package com.droidfun.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Every load succeeds, unless a test has called setVideoNoFill; a shown ad plays through at once.
 * Calls may come from any thread, callbacks are posted to the main looper.
 */
public class Sdk {
    private static Sdk instance;
    /** Set by a test: the ad network fills no rewarded video. */
    private static volatile boolean videoNoFill;

    /** Loaded spots, each with the listener given to its load. */
    private final Map<String, a_2> loaded = new HashMap<>();
    /** The remote config; empty unless someone puts keys into it. */
    private final JSONObject config = new JSONObject();

    public static synchronized Sdk get() {
        if (instance == null) {
            instance = new Sdk();
        }
        return instance;
    }

    /** For tests: while set, a rewarded video load fails and leaves its spot empty. */
    public static void setVideoNoFill(boolean noFill) {
        videoNoFill = noFill;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public synchronized boolean isLoaded(String spot) {
        return loaded.containsKey(spot);
    }

    private synchronized void markLoaded(String spot, a_2 listener) {
        loaded.put(spot, listener);
    }

    private synchronized a_2 take(String spot) {
        return loaded.remove(spot);
    }

    public void loadRewardedVideo(Activity activity, final String spot, final a_2 listener) {
        post(() -> {
            if (videoNoFill) {
                listener.onVideoAdFailed(spot, "no fill");
                return;
            }
            markLoaded(spot, listener);
            listener.onVideoAdLoaded(spot);
        });
    }

    public void loadInterstitial(Activity activity, final String spot, final a_2 listener) {
        post(() -> {
            markLoaded(spot, listener);
            listener.onInterstitialLoaded(spot);
        });
    }

    /**
     * Plays the loaded video to its end: show, complete, reward, closed, told to the listener of
     * the load and to the one given here. The video stays loaded until it plays. Without a loaded
     * video the listener here hears a failure.
     */
    public void showRewardedVideo(final String spot, final a_2 listener) {
        post(() -> {
            a_2 loadListener = take(spot);
            if (loadListener == null) {
                listener.onVideoAdFailed(spot, "not loaded");
                return;
            }
            a_2[] targets = loadListener == listener ? new a_2[]{listener} : new a_2[]{loadListener, listener};
            for (a_2 target : targets) {
                target.onVideoAdShow(spot);
            }
            for (a_2 target : targets) {
                target.onVideoAdComplete(spot);
            }
            for (a_2 target : targets) {
                target.onVideoAdReward(spot);
            }
            for (a_2 target : targets) {
                target.onVideoAdClosed(spot);
            }
        });
    }

    /**
     * Shows the loaded interstitial, which the player closes; its load listener hears the close.
     * Without a loaded one nothing happens.
     */
    public void showInterstitial(final String spot) {
        final a_2 listener = take(spot);
        if (listener != null) {
            post(() -> listener.onInterstitialClosed(spot));
        }
    }

    public JSONObject getConfig() {
        return config;
    }
}
