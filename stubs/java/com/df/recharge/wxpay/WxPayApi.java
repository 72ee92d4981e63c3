// Stand-in for the WeChat pay hand-off: there is no WeChat app here, so a request is taken only when a test says the player pays.
package com.df.recharge.wxpay;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WxPayApi {
    private static boolean nextPayPaid;

    /**
     * Returns whether WeChat took the request; only after a test's setNextPayPaid does it, once. The
     * player then pays, and WeChat tells the order server, as its payment notice does.
     */
    public boolean sendPayReq(Context context, Bundle request) {
        boolean taken;
        synchronized (WxPayApi.class) {
            taken = nextPayPaid;
            nextPayPaid = false;
        }
        if (taken) {
            notifyPaid(request.getString("prepayId"));
        }
        return taken;
    }

    /** For tests: WeChat takes the next request and the player pays in it. */
    public static synchronized void setNextPayPaid() {
        nextPayPaid = true;
    }

    /**
     * The payment notice goes to the order server that the kom.server setting puts on this machine;
     * without that setting there is none to tell. A notice that fails leaves the order unpaid.
     */
    private static void notifyPaid(String prepayId) {
        String server = System.getProperty("kom.server");
        if (server == null) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/v1/payNotify").openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("prepayId=" + URLEncoder.encode(prepayId, "UTF-8")).getBytes("UTF-8"));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            // the notice did not arrive
        }
    }
}
