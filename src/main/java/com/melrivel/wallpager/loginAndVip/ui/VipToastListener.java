/*
 * Receives the outcome of the VIP prompt: onVipActive when showIfNeeded finds the user already
 * VIP, and onAdWatched when the ad button is tapped.
 */
package com.melrivel.wallpager.loginAndVip.ui;

public interface VipToastListener {
    void onVipActive();
    void onAdWatched();
}
