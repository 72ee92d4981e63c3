package com.df.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.droidfun.sdk.Sdk;
import com.tencent.ysdk.api.YSDKApi;
import com.xy.infinitewar.AppDriver;
import com.xy.infinitewar.GameConfig;
import com.xy.kom.server.Servers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Recharge as the game calls it: the WeChat order flow's failures and the YSDK fast pay. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();
    private final OnRechargeListener listener = new OnRechargeListener() {
        @Override
        public void onSuccess() {
            heard.add("paid");
        }

        @Override
        public void onFail(String code, String message) {
            heard.add(code + " " + message);
        }
    };

    @After
    public void dropRemoteConfig() {
        Sdk.get().getConfig().remove("pc");
    }

    private String pay() {
        heard.clear();
        Recharge.get().recharge(game, 600, "200水晶", listener);
        shadowOf(Looper.getMainLooper()).idle();
        return heard.isEmpty() ? null : heard.get(0);
    }

    /**
     * Buys through the pay screen the recharge opens, which closes on its own when the order fails.
     * The screen's result goes back the way the game hands it on.
     */
    private String payOnScreen(int price) throws Exception {
        heard.clear();
        ShadowToast.reset();
        Recharge.get().recharge(game, price, "200水晶", listener);
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        ActivityController<RechargeActivity> screen = Robolectric.buildActivity(RechargeActivity.class, request.intent).setup();
        AppDriver.await(screen.get()::isFinishing);
        Recharge.get().onActivityResult(request.requestCode, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        return heard.get(0);
    }

    @Test
    public void weChatOrdersThatFailTellThePlayerAndTheGame() throws Exception {
        Sdk.get().getConfig().put("pc", new JSONObject().put("ew", 1));
        try (Servers servers = Servers.start()) {
            // the order server refuses an order of no amount
            assertEquals("2 订单金额无效", payOnScreen(0));
            assertEquals("订单金额无效", ShadowToast.getTextOfLatestToast());
            assertEquals("w", PayPrefs.get("pay_sp_pay_type", ""));
            // the order is made but WeChat does not take it
            assertEquals("-1 支付发起失败", payOnScreen(600));
            assertEquals("支付发起失败，请稍候重试", ShadowToast.getTextOfLatestToast());
        }
        // the order server cannot be reached
        assertTrue(payOnScreen(600).startsWith("-404 "));
        assertEquals("服务器网络异常，请稍候再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fastPayPaysOnlyWhenPaid() throws Exception {
        Recharge.get().onCreate(game, GameConfig.getConfig());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-1 unpaid", pay());
        assertEquals("f", PayPrefs.get("pay_sp_pay_type", ""));
        assertEquals("200水晶", PayPrefs.get("pay_sp_order_desc", ""));
        YSDKApi.setNextPayPaid();
        assertEquals("paid", pay());

        // the remote config offers neither pay: the player is told, the game hears nothing
        Sdk.get().getConfig().put("pc", new JSONObject().put("ew", 0).put("ef", 0));
        assertEquals(null, pay());
        assertEquals("支付暂不支持，请稍候再试", ShadowToast.getTextOfLatestToast());
    }
}
