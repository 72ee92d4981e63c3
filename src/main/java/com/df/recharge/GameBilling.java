/*
 * Wraps a billing interface behind a lazily created shared instance. init loads a native library,
 * onCreate initializes the billing app for an activity, and pay starts a billing request whose
 * integer result code becomes a listener call.
 */
package com.df.recharge;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

public class GameBilling {

    public void init(){
        System.loadLibrary("megjb");
    }

    public void onCreate(Activity activity) {
        try {
            GameInterface.initializeApp(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static GameBilling instance;

    public static GameBilling getInstance(){
        // Creates the instance on the first call and returns that same object afterwards.
        if(instance == null){
            instance = new GameBilling();
        }
        return instance;
    }

    public void pay(final Activity context, String payCode, final OnRechargeListener listener) {
        GameInterface.doBilling(context,
                true,
                true, payCode,
                null, new GameInterface.IPayCallback() {
                    @Override
                    public void onResult(int resultCode, String paycode, Object obj) {
                        Logger.error("resultcode : " + resultCode);

                        //1成功
                        if (resultCode == 1) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else {
                            // Any result other than 1 passes the numeric code as a string, with
                            // the returned pay code as the second argument; a null listener is
                            // skipped in both branches.
                            if (listener != null) {
                                listener.onFail("" + resultCode, paycode);
                            }
                        }
                    }
                });
    }
}
