/*
 * Callback for a recharge outcome: success, or failure with a code and message.
 */
package com.df.recharge;

public interface OnRechargeListener {
    void onSuccess();

    void onFail(String code, String msg);
}
