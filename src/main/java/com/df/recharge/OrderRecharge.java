/*
 * Server-backed order flow. If the remote switch allows it, recharge stores the pay type and
 * description and launches RechargeActivity with request code 999; that activity creates the order
 * and starts the wx payment. The listener waits in a static field until onActivityResult turns the
 * returned extras into onSuccess or onFail. verifyOrder posts the saved order id plus device ids
 * to the verify endpoint, and checkPendingOrder uses it to settle an order left from an earlier
 * run. Feature switches come from the pc object of the Sdk config, with a fallback on the
 * configured lcClassName.
 */
package com.df.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.droidfun.sdk.Sdk;
import com.umeng.sdk.impl.s;
import com.xy.infinitewar.ApiConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderRecharge extends Recharge {
    /**
     * Static so the listener outlives the calling instance until the activity result arrives; each
     * new order replaces it.
     */
    protected static OnRechargeListener rechargeListener;

    /**
     * Delivers the result asynchronously: true only when the JSON retCode is 1; otherwise the
     * retCode and errMsg strings, or netErr with the exception text on a parse or network failure.
     */
    public static void verifyOrder(final Context context, final VerifyCallback callback) {
        s.d();

        final Map<String, String> map = new HashMap<String, String>();
        // Order id saved by RechargeActivity after a payment request was sent; empty if none is
        // stored.
        map.put("oid", (String) PayPrefs.get("pay_sp_order_id", ""));
        map.put("aid", DeviceInfo.getAndroidId(context));
        map.put("imei", DeviceInfo.getIMEI(context));

        // A new queue is made for each call and stopped in both response paths, so it serves just
        // this one request.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConfig.url("https://api.gamepay.example/v1/verifyOrder"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        requestQueue.stop();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A missing retCode reads as 0 and counts as failure.
                            if (jsonObject.optInt("retCode", 0) == 1) {
                                callback.onResult(true, "", "");
                            } else {
                                callback.onResult(false, jsonObject.optString("retCode", ""),
                                        jsonObject.optString("errMsg", ""));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onResult(false, "netErr", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                s.e("err " + volleyError.getMessage());
                callback.onResult(false, "netErr", volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };

        requestQueue.add(stringRequest);
        requestQueue.start();
    }

    /**
     * Sends the order data to RechargeActivity as string extras: a price of 600 becomes "600", and
     * orderTime is the current local time as 14 digits in yyyyMMddHHmmss. The request code 999
     * must match the one checked in onActivityResult.
     */
    protected void createOrder(Activity activity, int price, String desc, OnRechargeListener listener) {
        rechargeListener = listener;

        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.setAction("recharge");
        intent.putExtra("orderAmount", "" + price);
        intent.putExtra("orderDesc", desc);
        intent.putExtra("orderTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        intent.putExtra("flavor", (String) sConfig.get("flavor"));
        intent.putExtra("appName", (String) sConfig.get("appName"));
        intent.putExtra("app", (String) sConfig.get("lcClassName"));
        activity.startActivityForResult(intent, 999);
    }

    /**
     * Returns false only when the stored pay type is not "w", leaving the caller to handle the
     * order. Otherwise it returns true and reports through the listener: at once with false when
     * no order id is stored, or after server verification, passing the stored description only on
     * success.
     */
    protected boolean checkPendingOrder(final OnCheckOrderListener listener) {
        String payType = (String) PayPrefs.get("pay_sp_pay_type", "");
        if (!"w".equals(payType)) {
            return false;
        }

        if (PayPrefs.contains("pay_sp_order_id")) {
            OrderRecharge.verifyOrder(mContext, new VerifyCallback() {
                @Override
                public void onResult(boolean success, String errCode, String errMsg) {
                    listener.onCheckOrderResult(success,
                            success ? (String) PayPrefs.get("pay_sp_order_desc", "") : "");
                }
            });
        } else {
            listener.onCheckOrderResult(false, "");
        }

        return true;
    }

    @Override
    public void checkOrder(OnCheckOrderListener listener) {
        if (checkPendingOrder(listener)) {

        }
    }

    @Override
    public void consumeLostOrder() {
        // Dropping the saved order id makes later checkPendingOrder calls report no pending order.
        PayPrefs.remove("pay_sp_order_id");
    }

    /**
     * True only when the Sdk config has a pc object whose ew field equals 1; a missing config or
     * object gives false.
     */
    protected boolean isWechatPayEnabled() {
        JSONObject config = Sdk.get().getConfig();
        if (config != null) {
            JSONObject pcJson = config.optJSONObject("pc");
            if (pcJson != null) {
                int enabled = pcJson.optInt("ew", 0);
                return enabled == 1;
            }
        }
        return false;
    }

    protected boolean isFastPayEnabled() {
        JSONObject config = Sdk.get().getConfig();
        if (config != null) {
            JSONObject pcJson = config.optJSONObject("pc");
            if (pcJson != null) {
                int enabled = pcJson.optInt("ef", 0);
                return enabled == 1;
            }
        }

        // Reached only when there is no pc object; then the configured lcClassName decides.
        Object lcClassName = sConfig.get("lcClassName");
        if (lcClassName.equals("kom")){
            return true;
        }
        return false;
    }

    @Override
    public boolean isSupport() {
        JSONObject config = Sdk.get().getConfig();
        if (config != null) {
            JSONObject pcJson = config.optJSONObject("pc");
            if (pcJson != null) {
                boolean supported = (pcJson.optInt("ef", 0) == 1)
                        || (pcJson.optInt("ew", 0) == 1);
                s.d("recharge enabled: " + supported);
                return supported;
            }
        }

        Object lcClassName = sConfig.get("lcClassName");
        if (lcClassName.equals("kom")){
            return true;
        }

        s.d("recharge not enabled");
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 999 is the request code used by createOrder; other codes are ignored here.
        if (requestCode == 999) {
            // The order id is cleared on every 999 result, success or not, so checkPendingOrder
            // will not verify a finished order again.
            PayPrefs.remove("pay_sp_order_id");
            if (rechargeListener != null) {
                if (data != null) {
                    boolean success = data.getBooleanExtra("isSuccess", false);
                    if (success) {
                        rechargeListener.onSuccess();
                    } else {
                        String errCode = data.getStringExtra("errCode");
                        String errMsg = data.getStringExtra("errMsg");
                        rechargeListener.onFail(errCode, errMsg);
                    }
                } else {
                    // A null result intent, as when the activity finishes without setting a
                    // result, is reported as -99.
                    rechargeListener.onFail("-99", "unknown");
                }
            }
        }
    }

    @Override
    public void recharge(Activity activity, int price, String desc, OnRechargeListener listener) {
        // Pay type and description are stored after the activity is launched; when the switch is
        // off, only a toast is shown and the listener is never called.
        if (isWechatPayEnabled()) {
            createOrder(activity, price, desc, listener);

            PayPrefs.put("pay_sp_order_desc", desc);
            PayPrefs.put("pay_sp_pay_type", "w");
        } else {
            Toast.makeText(activity, "对不起，该版本暂不支持", Toast.LENGTH_SHORT).show();
        }
    }
}
