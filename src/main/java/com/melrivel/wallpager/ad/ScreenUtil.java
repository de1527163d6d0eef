/*
 * Reads the screen size in pixels from the context's display metrics and converts pixels to dp by
 * dividing by density; getScreenWidthDp chains the two.
 */
package com.melrivel.wallpager.ad;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸换算（开屏广告位）
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        return pxToDp(context, getScreenWidth(context));
    }

    public static float pxToDp(Context context, int px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Float division keeps the fraction: 1080 px at density 3.0 gives 360.0 dp, and at 2.75
        // about 392.7.
        return px / metrics.density;
    }
}
