/*
 * Single callback, onFinish, taking no arguments and returning nothing.
 */
package com.melrivel.wallpager.view.countdowntime;

public interface OnCountDownTimerListener {
    void onFinish();
}
