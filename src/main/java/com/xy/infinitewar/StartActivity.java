/*
 * Splash screen that shows a logo, requests phone-state, storage and location permissions, and
 * asks Recharge for an unfinished order, storing its number in GameApplication.lostOrderId when
 * one is reported. When the permission result arrives for its request code, whether granted or
 * not, it calls the application's vL. Two seconds later it finishes and opens the next activity,
 * chosen by the build flavor. onDestroy cancels that pending launch.
 */
package com.xy.infinitewar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.df.recharge.OnCheckOrderListener;
import com.df.recharge.Recharge;
import com.tencent.tmgp.sytkom.R;
import com.umeng.sdk.impl.AdApp;

public class StartActivity extends Activity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "yyb" is the build flavor this package was made for
        if ("yyb".equals("n4399")) {
            // Reached only for the n4399 flavor; with yyb, the else branch sets the standard logo.
            getWindow().setBackgroundDrawableResource(R.drawable.logo_m4399);
        } else {
            getWindow().setBackgroundDrawableResource(R.drawable.logo);
        }

        // 0x400 is the request code that onRequestPermissionsResult checks before continuing.
        ActivityCompat.requestPermissions(this, new String[]{
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION"
        }, 0x400);

        Recharge.get().checkOrder(new OnCheckOrderListener() {
            @Override
            public void onCheckOrderResult(boolean result, String orderNo) {
                if (result) {
                    GameApplication.lostOrderId = orderNo;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for other request codes are ignored; grantResults is not inspected, so a denial
        // still moves on to the next screen.
        if (requestCode != 0x400) {
            return;
        }

        ((AdApp) getApplication()).vL();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent;

                    String className;
                    // switches on the build flavor "yyb"
                    switch ("yyb") {
                        case "mz":
                        case "taptap":
                        case "haoyou":
                        case "migutv":
                        case "qihoo2":
                        case "n4399":
                        case "jinli":
                        case "mi":
                        case "aliyun":
                        case "uc":
                        case "wdj":
                        case "jinli1":
                            // The listed flavors go straight to GameActivity.
                            intent = new Intent(StartActivity.this, GameActivity.class);
                            break;
                        default:
                            // Any other flavor, yyb included, loads this activity class by name at
                            // runtime; if the class is absent, the exception is printed and the
                            // splash stays open.
                            className = "cn.cmgame.billing.api.GameOpenActivity";
                            Class<?> cls = Class.forName(className);
                            intent = new Intent(StartActivity.this, cls);
                            break;
                    }

                    // Finishing before starting, and passing 0,0 transitions, swaps screens
                    // without an animation.
                    finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // a splash left before the delay ends opens nothing
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
