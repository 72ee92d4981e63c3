// Stand-in for Tencent YSDK's goods item handed to buyGoods.
package com.tencent.ysdk.module.pay;

public class PayItem {
    public String id;
    public String name;
    public String desc;
    public int price;
    public int num;
}
