// Stand-in for the droidfun ad SDK's listener: every callback is empty, callers override the ones they need.
package com.droidfun.sdk;

public class a_2 {
    public void onVideoAdLoaded(String spot) {
    }

    public void onVideoAdFailed(String spot, String message) {
    }

    public void onVideoAdShow(String spot) {
    }

    public void onVideoAdClicked(String spot) {
    }

    public void onVideoAdComplete(String spot) {
    }

    public void onVideoAdReward(String spot) {
    }

    public void onVideoAdClosed(String spot) {
    }

    public void onInterstitialLoaded(String spot) {
    }

    public void onInterstitialLoadFailed(String spot, String message) {
    }

    public void onInterstitialClicked(String spot) {
    }

    public void onInterstitialClosed(String spot) {
    }
}
