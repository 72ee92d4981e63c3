/*
 * Callback for one verification result, with error code and message on failure.
 */
package com.df.recharge;

public interface VerifyCallback {
    void onResult(boolean success, String errCode, String errMsg);
}
