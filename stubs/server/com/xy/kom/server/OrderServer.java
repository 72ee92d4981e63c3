// Stand-in for the pay order server: /v1/createOrder, /v1/verifyOrder, and WeChat's payment notice /v1/payNotify.
package com.xy.kom.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

class OrderServer {
    private static final String APP_ID = "wx00000000000000ff", PARTNER_ID = "1900000109", KEY = "stand-in-merchant-key";
    /** Each order by id: paid or not. */
    private final Map<String, Boolean> orders = new HashMap<>();
    private final Map<String, String> orderOfPrepay = new HashMap<>();

    /** Every call is a form POST; the answers are JSON with retCode 1 for done, errMsg otherwise. */
    synchronized void answer(HttpExchange exchange) throws Exception {
        Map<String, String> form = Servers.form(Servers.body(exchange));
        JSONObject answer = new JSONObject().put("retCode", 1);
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/v1/createOrder")) {
            create(form, answer);
        } else if (path.equals("/v1/verifyOrder")) {
            Boolean paid = orders.get(form.get("oid"));
            if (paid == null || !paid) {
                answer.put("retCode", 0).put("errMsg", paid == null ? "no such order" : "unpaid");
            }
        } else {
            // WeChat's notice that the order of this prepay id was paid
            String order = orderOfPrepay.get(form.get("prepayId"));
            if (order == null) {
                answer.put("retCode", 0).put("errMsg", "no such prepay id");
            } else {
                orders.put(order, true);
            }
        }
        Servers.reply(exchange, 200, answer);
    }

    /** A new unpaid order of orderAmount fen (at least 1), with the WeChat pay request for it. */
    private void create(Map<String, String> form, JSONObject answer) throws Exception {
        if (Integer.parseInt(form.get("orderAmount")) < 1) {
            answer.put("retCode", 2).put("errMsg", "订单金额无效");
            return;
        }
        String orderId = String.valueOf(1000 + orders.size()), prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        orders.put(orderId, false);
        orderOfPrepay.put(prepayId, orderId);
        String nonce = Long.toHexString(new Random().nextLong()), time = "" + System.currentTimeMillis() / 1000;
        // WeChat's app pay signature: MD5 of the request's fields in name order and the merchant key, upper case
        String fields = "appid=" + APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + PARTNER_ID
                + "&prepayid=" + prepayId + "&timestamp=" + time + "&key=" + KEY;
        String sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(fields.getBytes(UTF_8))));
        answer.put("orderId", orderId).put("appId", APP_ID).put("partnerId", PARTNER_ID).put("prepayId", prepayId)
                .put("nonceStr", nonce).put("timeStamp", time).put("package", "Sign=WXPay").put("sign", sign);
    }
}
