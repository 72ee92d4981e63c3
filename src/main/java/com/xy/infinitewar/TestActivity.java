/*
 * Manual test screen for the ad SDK: four buttons load or show a rewarded video on placement video
 * and an interstitial on placement complete. One shared listener toasts each load result and
 * close. After a close, it loads the same placement again so the next show has an ad ready.
 */
package com.xy.infinitewar;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.droidfun.sdk.Sdk;
import com.tencent.tmgp.sytkom.R;

public class TestActivity extends Activity {

    /**
     * Passed to every load and show call, so all callbacks for both placements arrive here.
     */
    private com.droidfun.sdk.a_2 adListener = new com.droidfun.sdk.a_2() {
        @Override
        public void onVideoAdLoaded(String placementId) {
            Toast.makeText(TestActivity.this, "激励视频加载成功", Toast.LENGTH_SHORT).show();
            // GameLog calls in these callbacks record the calling frame only while logging is
            // enabled.
            GameLog.logCaller();
        }

        @Override
        public void onVideoAdFailed(String placementId, String message) {
            Toast.makeText(TestActivity.this, "激励视频加载失败：" + message, Toast.LENGTH_SHORT).show();
            GameLog.logCaller();
        }

        @Override
        public void onVideoAdClosed(String placementId) {
            Toast.makeText(TestActivity.this, "激励视频关闭", Toast.LENGTH_SHORT).show();
            // Reloads right after the close so the button can show another video.
            Sdk.get().loadRewardedVideo(TestActivity.this, placementId, TestActivity.this.adListener);
            GameLog.logCaller();
        }

        @Override
        public void onInterstitialLoaded(String placementId) {
            Toast.makeText(TestActivity.this, "插屏加载成功", Toast.LENGTH_SHORT).show();
            GameLog.logCaller();
        }

        @Override
        public void onInterstitialLoadFailed(String placementId, String message) {
            Toast.makeText(TestActivity.this, "插屏加载失败 " + message, Toast.LENGTH_SHORT).show();
            GameLog.logDebug("fail: " + message);
        }

        @Override
        public void onInterstitialClosed(String placementId) {
            // Reloads silently, without a toast.
            Sdk.get().loadInterstitial(TestActivity.this, placementId, TestActivity.this.adListener);
        }
    };

    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btn_v1:
                Sdk.get().loadRewardedVideo(this, "video", adListener);
                break;
            case R.id.btn_v2:
                Sdk.get().showRewardedVideo("video", adListener);
                break;
            case R.id.btn_i_load:
                Sdk.get().loadInterstitial(this, "complete", adListener);
                break;
            case R.id.btn_i_show:
                // Shows only when the SDK reports the placement loaded; otherwise it starts a
                // load, and a later press can show it.
                if (Sdk.get().isLoaded("complete")) {
                    Sdk.get().showInterstitial("complete");
                } else {
                    // 没准备好
                    Sdk.get().loadInterstitial(this, "complete", adListener);
                }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameLog.logCaller();
    }
}
