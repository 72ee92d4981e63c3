package com.df.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.xy.infinitewar.GameApplication;
import com.xy.infinitewar.GameConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartConfiguresRechargeWithTheGameConfig() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertSame(GameConfig.getConfig(), Recharge.sConfig);
        assertTrue(GameConfig.getConfig().get("lostOrderListener") instanceof OnCheckOrderListener);
        // the pay store is the package's own preferences file
        PayPrefs.put("pay_sp_order_desc", "gift");
        assertEquals("gift", RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.tencent.tmgp.sytkom.pay", Context.MODE_PRIVATE)
                .getString("pay_sp_order_desc", null));
    }

    @Test
    public void lostOrderCheckReportsNoneWithoutAPendingOrder() {
        final Object[] answer = new Object[2];
        Recharge.get().checkOrder(new OnCheckOrderListener() {
            @Override
            public void onCheckOrderResult(boolean result, String orderNo) {
                answer[0] = result;
                answer[1] = orderNo;
            }
        });
        assertEquals(false, answer[0]);
        assertEquals("", answer[1]);
    }
}
