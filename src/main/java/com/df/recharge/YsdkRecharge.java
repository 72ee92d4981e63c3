/*
 * RechargeApi backend that puts YSDK purchase on top of the server order flow. onCreate reads
 * midasAppKey and zoneId from config, registers a user listener, requests a guest login and marks
 * the SDK ready. Lifecycle, intent and activity result events are passed on to YSDKApi. recharge
 * prefers the wx order path, then YSDK purchase, storing pay type w or f for the path taken, and
 * otherwise shows a toast.
 */
package com.df.recharge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import ysdkui.res.R;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Random;

public class YsdkRecharge extends OrderRecharge {

    /**
     * Static state shared across instances; sdkInitialized stays false until onCreate has run, and
     * payWithYsdk refuses to pay before then.
     */
    private static boolean sdkInitialized;
    private static String midasAppKey;
    private static String zoneId;

    private void payWithYsdk(Activity activity, int price, String priceDesc, final OnRechargeListener callback) {
        // Before onCreate has run, the listener gets failure code 0 and a toast asks the user to
        // retry.
        if (!sdkInitialized) {
            Logger.error("pay sdk not init");
            Toast.makeText(activity, "支付正在初始化，请稍候重试", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onFail("0", "sdk not init finish");
            }
            return;
        }
        boolean open = false;
        UserLoginRet loginRet = new UserLoginRet();
        YSDKApi.getLoginRecord(loginRet);
        // Only a login record flag of 0 lets the purchase go ahead; any other value fails with
        // notLogin and the record text.
        if (loginRet.flag == 0) {
            PayItem item = new PayItem();
            // Item id is the current millisecond time followed by a random 0 to 999, e.g. time
            // 5000 and random 42 give 500042.
            item.id = "" + System.currentTimeMillis() + new Random().nextInt(1000);
            item.name = priceDesc;
            item.desc = priceDesc;
            // Integer division by 10 with a floor of 1: price 25 gives 2, and price 5 gives 0,
            // which is raised to 1.
            item.price = price / 10;
            if (item.price <= 0) {
                item.price = 1;
            }
            item.num = 1;
            // The logo resource is encoded as a full-quality PNG byte array and passed with the
            // purchase.
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.com_tencent_ysdk_logo);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bmpdata = baos.toByteArray();
            YSDKApi.buyGoods(open, zoneId, item, midasAppKey, bmpdata, "", "", new PayListener() {
                @Override
                public void OnPayNotify(PayRet payRet) {
                    // Success needs both ret and payState to be 0; otherwise ret is sent as the
                    // error code with payRet.msg.
                    boolean success = (payRet.ret == 0 && payRet.payState == 0);
                    if (success) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail("" + payRet.ret, payRet.msg);
                        }
                    }
                }
            });
        } else {
            Logger.error("please login first：" + loginRet.toString());
            if (callback != null) {
                callback.onFail("notLogin", loginRet.toString());
            }
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        YSDKApi.handleIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base call handles the 999 result from RechargeActivity before YSDK receives the
        // event.
        super.onActivityResult(requestCode, resultCode, data);
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Activity activity, Map<String, Object> config) {
        midasAppKey = (String) config.get("midasAppKey");
        zoneId = (String) config.get("zoneId");

        YSDKApi.onCreate(activity);
        YSDKApi.setUserListener(new UserListener() {
            @Override
            public void OnRelationNotify(UserRelationRet userRelationRet) {
                Logger.debugTrace();
            }

            @Override
            public void OnLoginNotify(UserLoginRet userLoginRet) {
                Logger.debug("loginRet openid: " + userLoginRet.open_id);
            }

            @Override
            public void OnWakeupNotify(WakeupRet wakeupRet) {
                Logger.debugTrace();
            }
        });

        // 游客登录
        UserApi.getInstance().login(ePlatform.Guest);
        // Set as soon as login has been requested; the login callback does not change it.
        sdkInitialized = true;
    }

    @Override
    public void onResume(Activity activity) {
        YSDKApi.onResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        YSDKApi.onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        YSDKApi.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        YSDKApi.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        YSDKApi.onDestroy(activity);
    }

    @Override
    public void recharge(Activity activity, int price, String desc, OnRechargeListener listener) {
        // The order of checks picks the channel: when ew and ef are both 1, the order path is
        // used.
        if (isWechatPayEnabled()) {
            createOrder(activity, price, desc, listener);

            PayPrefs.put("pay_sp_order_desc", desc);
            PayPrefs.put("pay_sp_pay_type", "w");
        } else if (isFastPayEnabled()) {
            payWithYsdk(activity, price, desc, listener);

            // Pay type f is stored even if payWithYsdk failed at once; any type other than w makes
            // checkPendingOrder return false.
            PayPrefs.put("pay_sp_order_desc", desc);
            PayPrefs.put("pay_sp_pay_type", "f");
        } else {
            Toast.makeText(activity, "支付暂不支持，请稍候再试", Toast.LENGTH_SHORT).show();
        }
    }
}
