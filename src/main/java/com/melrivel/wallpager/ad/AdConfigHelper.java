/*
 * Splits the screen's dp width evenly by adKey, clamped to at least 1: a 360 dp screen with adKey
 * 2 gives 180, and adKey 0 gives 360.
 */
package com.melrivel.wallpager.ad;

import com.melrivel.wallpager.App;

/**
 * 信息流广告的尺寸（dp）
 */
public class AdConfigHelper {

    /**
     * 广告宽度：屏幕宽度按列数均分
     */
    public static float getAdWidth(int adKey) {
        return ScreenUtil.getScreenWidthDp(App.getInstance()) / Math.max(adKey, 1);
    }
}
