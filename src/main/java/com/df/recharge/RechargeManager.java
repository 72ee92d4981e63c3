/*
 * Supplies the YsdkRecharge implementation that Recharge.get loads by reflection.
 */
package com.df.recharge;

public class RechargeManager {
    public static RechargeApi get() {
        return new YsdkRecharge();
    }
}
