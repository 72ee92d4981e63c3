// Stand-in for the WeChat pay hand-off: there is no WeChat app here, so a request is taken only when a test says the player pays.
package com.df.recharge.wxpay;

import android.content.Context;
import android.os.Bundle;

public class WxPayApi {
    private static boolean nextPayPaid;

    /** Returns whether WeChat took the request; only after a test's setNextPayPaid does it, once. */
    public boolean sendPayReq(Context context, Bundle request) {
        synchronized (WxPayApi.class) {
            boolean taken = nextPayPaid;
            nextPayPaid = false;
            return taken;
        }
    }

    /** For tests: WeChat takes the next request and the player pays in it; the order server confirms. */
    public static synchronized void setNextPayPaid() {
        nextPayPaid = true;
    }
}
