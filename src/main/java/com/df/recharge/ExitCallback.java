/*
 * Single-method callback run once the user confirms leaving the game.
 */
package com.df.recharge;

public interface ExitCallback {
    void onExitConfirmed();
}
