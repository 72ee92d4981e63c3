// Stand-in for Tencent YSDK's pay result: ret 0 and payState 0 mean paid.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int payState;
    public String msg;
}
