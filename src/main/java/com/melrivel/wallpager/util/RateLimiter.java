/*
 * Decides in process-wide static state whether a call is throttled. A call is refused when its key
 * matches the last accepted key within the interval: with a 600 ms interval, key 3 at 1000 ms
 * followed by key 3 at 1400 ms is refused.
 */
package com.melrivel.wallpager.util;

public class RateLimiter {
    private static long interval = 600L;
    private static long lastTime;
    private static int lastKey = -1;

    public static boolean isThrottledDefault() {
        return isThrottled(-1, interval);
    }

    public static boolean isThrottled(int key, long interval) {
        long now = System.currentTimeMillis();
        long lt = lastTime;
        long delta = now - lt;
        if (delta < 0) {
            // 时钟回退
            return false;
        }
        // Refused calls leave lastTime unchanged, so the window counts from the last accepted
        // call; in the example, a call at 1700 ms passes.
        if (lastKey == key && lt > 0 && delta < interval) {
            return true;
        }
        lastTime = now;
        lastKey = key;
        return false;
    }
}
