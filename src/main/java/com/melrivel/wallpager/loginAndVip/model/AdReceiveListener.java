/*
 * Declares a one-integer callback whose codes are NORMAL 0, AD_ERROR 1 and AD_SHOW 2.
 */
package com.melrivel.wallpager.loginAndVip.model;

public interface AdReceiveListener {
    int NORMAL=0;
    int AD_ERROR=1;
    int AD_SHOW=2;

    void onReceive(int result);
}
