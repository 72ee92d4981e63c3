/*
 * Checks that each ad button on TestActivity calls the ad SDK and that the SDK's callback shows
 * the matching toast, starting from an SDK with nothing loaded.
 */
package com.xy.infinitewar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.droidfun.sdk.Sdk;
import com.tencent.tmgp.sytkom.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * Earlier toasts are cleared so showedToast reports only this click, and the main looper is
     * drained so callbacks posted by the click run before the check.
     */
    private void tap(TestActivity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fresh process: no ad is loaded yet (other tests in this JVM may have loaded some). */
    @Before
    public void freshAdSdk() {
        AppDriver.freshProcess();
    }

    @Test
    public void eachButtonReachesTheAdSdkAndTheCallbackShowsItsToast() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The order of taps matters: the first show finds nothing loaded, and the load it starts
        // is what the later checks rely on.
        assertFalse(Sdk.get().isLoaded("complete"));
        // show with nothing loaded starts a load instead
        tap(activity, R.id.btn_i_show);
        assertTrue(ShadowToast.showedToast("插屏加载成功"));
        assertTrue(Sdk.get().isLoaded("complete"));
        tap(activity, R.id.btn_i_load);
        assertTrue(ShadowToast.showedToast("插屏加载成功"));
        tap(activity, R.id.btn_v1);
        assertTrue(ShadowToast.showedToast("激励视频加载成功"));
        tap(activity, R.id.btn_v2);
        assertTrue(ShadowToast.showedToast("激励视频关闭"));
    }
}
