/*
 * Base and fallback implementation of RechargeApi. get resolves one process-wide instance by
 * calling RechargeManager.get through reflection and falls back to this class when that fails.
 * init stores the shared config and application context in static fields that subclasses read, and
 * sets up Logger and PayPrefs. The lifecycle hooks here do nothing, recharge always fails with
 * notSupport, and checkOrder reports no pending order.
 */
package com.df.recharge;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Map;

public class Recharge implements RechargeApi {

    private static RechargeApi sRecharge;
    protected static Map<String, Object> sConfig;
    protected static Application mContext;

    public static RechargeApi get() {
        // Any exception from the lookup or the call is logged, and a null result also falls back,
        // so get never returns null.
        if (sRecharge == null) {
            try {
                Class<?> cs = Class.forName("com.df.recharge.RechargeManager");
                Method method = cs.getMethod("get");
                sRecharge = (RechargeApi) method.invoke(null);
            } catch (Exception e) {
                Logger.error("no recharge impl!");
            }
            if (sRecharge == null) {
                Logger.error("use default recharge impl");
                sRecharge = new Recharge();
            }
        }
        return sRecharge;
    }

    /**
     * Time of the last exit prompt; static, so it is shared by all instances.
     */
    private static long mLastTime;

    @Override
    public void checkOrder(OnCheckOrderListener listener) {
        if (listener != null) {
            listener.onCheckOrderResult(false, "");
        }
    }

    @Override
    public void exitConfirm(Activity activity, ExitCallback exitCallback) {
        long now = System.currentTimeMillis();
        // Two presses within 3000 ms confirm exit: a press at 1000 ms shows the toast, a press at
        // 2500 ms then calls the callback, while a second press at 4500 ms would only show the
        // toast again.
        if (now - mLastTime < 3000) {
            exitCallback.onExitConfirmed();
        } else {
            Toast.makeText(activity, "再按一次退出游戏", Toast.LENGTH_SHORT).show();
            mLastTime = now;
        }
    }

    public boolean isSupport() {
        return false;
    }

    @Override
    public void consumeLostOrder() {

    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void onCreate(Activity activity, Map<String, Object> config) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void init(Application context, Map<String, Object> config) {
        sConfig = config;
        mContext = context;
        // The debuggable and packageName entries are read by casting; this call must come before
        // any PayPrefs use.
        Logger.setDebugEnabled((Boolean) sConfig.get("debuggable"));
        PayPrefs.initStore(mContext, (String) sConfig.get("packageName"));
    }

    @Override
    public void recharge(Activity activity, int price, String desc, OnRechargeListener listener) {
        Toast.makeText(activity, "对不起，该版本暂不支持", Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onFail("-1", "notSupport");
        }
    }
}
