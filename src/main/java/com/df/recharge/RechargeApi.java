/*
 * Contract for a recharge backend: init with the application and config, forward activity
 * lifecycle and result events, start a recharge with a price and description, check or discard a
 * pending order, and confirm exit.
 */
package com.df.recharge;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.Map;

public interface RechargeApi {

    void checkOrder(OnCheckOrderListener listener);

    void exitConfirm(Activity activity, ExitCallback exitCallback);

    void consumeLostOrder();

    void handleIntent(Intent intent);

    void onCreate(Activity activity, Map<String, Object> config);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void init(Application mContext, Map<String, Object> config);

    void recharge(Activity activity, int price, String desc, OnRechargeListener listener);

}
