// Stand-in for the WeChat pay request that the pay server's order fills in.
package com.df.recharge.wxpay;

import android.os.Bundle;

public class WxPayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    public void toBundle(Bundle bundle) {
        bundle.putString("appId", appId);
        bundle.putString("partnerId", partnerId);
        bundle.putString("prepayId", prepayId);
        bundle.putString("nonceStr", nonceStr);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("packageValue", packageValue);
        bundle.putString("sign", sign);
    }
}
