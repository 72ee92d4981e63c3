// Stand-in for Tencent YSDK's entry point: guest sign-in and Midas pay, which answers unpaid.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

/**
 * Callbacks are posted to the main looper. Only a test's call to setNextPayPaid makes one payment
 * answer paid.
 */
public class YSDKApi {
    private static UserListener userListener;
    /** Set by the first sign-in. */
    private static String openId;
    private static boolean nextPayPaid;

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void onCreate(Activity activity) {
    }

    public static synchronized void setUserListener(UserListener listener) {
        userListener = listener;
    }

    /** Signs in (UserApi.login); every platform signs in as a guest here. */
    public static void login(ePlatform platform) {
        final UserListener listener;
        final UserLoginRet ret = new UserLoginRet();
        synchronized (YSDKApi.class) {
            if (openId == null) {
                openId = UUID.randomUUID().toString().replace("-", "");
            }
            listener = userListener;
        }
        getLoginRecord(ret);
        if (listener != null) {
            post(() -> listener.OnLoginNotify(ret));
        }
    }

    public static synchronized int getLoginRecord(UserLoginRet ret) {
        ret.flag = openId == null ? -1 : 0;
        ret.open_id = openId == null ? "" : openId;
        return ret.flag;
    }

    public static void buyGoods(boolean isCanChange, String zoneId, PayItem item, String appKey, byte[] appResData,
                                String midasExt, String ysdkExt, final PayListener listener) {
        final PayRet ret = new PayRet();
        synchronized (YSDKApi.class) {
            ret.ret = nextPayPaid ? 0 : -1;
            ret.payState = nextPayPaid ? 0 : -1;
            ret.msg = nextPayPaid ? "paid" : "unpaid";
            nextPayPaid = false;
        }
        post(() -> listener.OnPayNotify(ret));
    }

    /** For tests: the next buyGoods answers paid. */
    public static synchronized void setNextPayPaid() {
        nextPayPaid = true;
    }

    public static void handleIntent(Intent intent) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
