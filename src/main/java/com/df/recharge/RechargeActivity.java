/*
 * Short-lived screen that creates a server order from its intent extras, then hands the returned
 * payment fields to WxPayApi. Once the request is sent, it saves the order id and waits. When it
 * resumes after a pause, it verifies the order with the server and finishes. Every exit path goes
 * through finishWithResult, whose extras OrderRecharge.onActivityResult reads.
 */
package com.df.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.df.recharge.wxpay.WxPayApi;
import com.df.recharge.wxpay.WxPayReq;
import com.xy.infinitewar.ApiConfig;

import payui.res.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RechargeActivity extends Activity {
    /**
     * Set only after the payment request was sent; together with paused it gates verification in
     * onResume.
     */
    boolean payStarted = false;
    boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        payStarted = false;
        paused = false;

        Intent intent = getIntent();
        // A null intent skips order creation.
        if (intent != null) {
            startOrder(this, intent);
        }
    }

    /**
     * OrderRecharge ignores the result code 888 and reads only the isSuccess, errCode and errMsg
     * extras.
     */
    private void finishWithResult(boolean success, String errCode, String errMsg) {
        Intent data = new Intent();
        data.putExtra("isSuccess", success);
        data.putExtra("errCode", errCode);
        data.putExtra("errMsg", errMsg);
        setResult(888, data);
        finish();
    }

    private void startOrder(final Context context, Intent intent) {
        final String orderDesc = intent.getStringExtra("orderDesc");

        final Map<String, String> map = new HashMap<String, String>();
        // Form fields for the create endpoint; extras missing from the intent become null values
        // in the map.
        map.put("version", "1.0");
        map.put("orderAmount", intent.getStringExtra("orderAmount"));
        map.put("orderDesc", orderDesc);
        map.put("orderTime", intent.getStringExtra("orderTime"));
        map.put("flavor", intent.getStringExtra("flavor"));
        map.put("appName", intent.getStringExtra("appName"));
        map.put("aid", DeviceInfo.getAndroidId(context));
        map.put("imei", DeviceInfo.getIMEI(context));

        final RequestQueue requestQueue = Volley.newRequestQueue(context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConfig.url("https://api.gamepay.example/v1/createOrder"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        requestQueue.stop();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // retCode 1 means the order was created and the body holds the payment
                            // fields; any other value, including a missing one read as 0, ends the
                            // activity with that code.
                            if (jsonObject.optInt("retCode", 0) == 1) {
                                String appid = jsonObject.optString("appId");
                                PayPrefs.put("pay_sp_wx_appid", appid);

                                WxPayReq payReq = new WxPayReq();
                                payReq.appId = appid;
                                payReq.partnerId = jsonObject.optString("partnerId");
                                payReq.prepayId = jsonObject.optString("prepayId");
                                payReq.nonceStr = jsonObject.optString("nonceStr");
                                payReq.timeStamp = jsonObject.optString("timeStamp");
                                payReq.packageValue = jsonObject.optString("package");
                                payReq.sign = jsonObject.optString("sign");

                                Logger.debug("start wx pay");
                                WxPayApi wxPayApi = new WxPayApi();
                                Bundle params = new Bundle();
                                // The request object is written into a Bundle, which is what
                                // sendPayReq takes.
                                payReq.toBundle(params);
                                boolean ok = wxPayApi.sendPayReq(context, params);
                                // False means the payment request was not sent, so the activity
                                // fails with -1 and no order id is stored.
                                if (!ok) {
                                    Toast.makeText(context, "支付发起失败，请稍候重试", Toast.LENGTH_SHORT).show();
                                    finishWithResult(false, "-1", "支付发起失败");
                                } else {
                                    // The order id is saved only after a successful send; onResume
                                    // and checkPendingOrder both depend on it.
                                    PayPrefs.put("pay_sp_order_id", jsonObject.optString("orderId"));
                                    PayPrefs.put("pay_sp_order_desc", orderDesc);
                                    payStarted = true;
                                }
                            } else {
                                Toast.makeText(context, jsonObject.optString("errMsg", ""),
                                        Toast.LENGTH_SHORT).show();
                                finishWithResult(false, "" + jsonObject.optInt("retCode", 0),
                                        jsonObject.optString("errMsg", ""));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse or field errors are reported as jsonErr with the exception
                            // text.
                            finishWithResult(false, "jsonErr", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures end with code -404 and the Volley error text.
                requestQueue.stop();
                Logger.error("err " + volleyError.toString());
                Toast.makeText(context, "服务器网络异常，请稍候再试", Toast.LENGTH_SHORT).show();
                finishWithResult(false, "-404", volleyError.toString());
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

    @Override
    protected void onPause() {
        super.onPause();
        // Records that the activity left the foreground, e.g. when another screen opened over it.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate returns here because paused is still false;
        // verification runs only on a resume that follows a pause after the payment was sent.
        if (!paused || !payStarted) {
            Logger.error("onResume return ");
            return;
        }
        // With no saved order id, nothing happens and the activity stays open.
        if (PayPrefs.contains("pay_sp_order_id")) {
            OrderRecharge.verifyOrder(this, new VerifyCallback() {
                @Override
                public void onResult(boolean success, String errCode, String errMsg) {
                    finishWithResult(success, errCode, errMsg);
                }
            });
        }
    }
}
