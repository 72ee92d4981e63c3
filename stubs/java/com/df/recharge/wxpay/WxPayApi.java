// Stand-in for the WeChat pay hand-off: there is no WeChat app here, so no request is sent.
package com.df.recharge.wxpay;

import android.content.Context;
import android.os.Bundle;

public class WxPayApi {
    /** Returns whether WeChat took the request; it never does here. */
    public boolean sendPayReq(Context context, Bundle request) {
        return false;
    }
}
