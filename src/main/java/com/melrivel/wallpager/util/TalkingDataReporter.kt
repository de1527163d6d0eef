/*
 * Forwards analytics calls to TalkingDataSDK, always passing the application instance from
 * App.getInstance() as the context, so callers from any screen or from Java need no Context of
 * their own; page names and event ids are passed through unchanged, including null.
 */
package com.melrivel.wallpager.util

import com.melrivel.wallpager.App
import com.melrivel.wallpager.user.UserManager
import com.tendcloud.tenddata.TalkingDataSDK

/**
 * Description : 数据统计工具类
 */
object TalkingDataReporter {

    /**
     * 发送自定义事件
     */
    @JvmStatic
    fun trackEvent(eventId: String?) {
        TalkingDataSDK.onEvent(App.getInstance(), eventId, null, null)
    }
    /**
     * 发送自定义事件，先判断用户是不是VIP，再进行打点
     */
    @JvmStatic
    fun trackEventByVipState(vipEvent: String?, nonVipEvent: String?) {
        // The event id is picked from the VIP flag at call time; for example, a VIP user sends
        // vipEvent and nonVipEvent is dropped.
        TalkingDataSDK.onEvent(
            App.getInstance(),
            if (UserManager.getInstance().isVip()) vipEvent else nonVipEvent,
            null,
            null
        )
    }

    /**
     * 页面统计的开始，记录页面开始时间
     */
    @JvmStatic
    fun trackPageBegin(pageName: String?) {
        TalkingDataSDK.onPageBegin(App.getInstance(), pageName)
    }

    /**
     * 页面统计的结束，记录页面结束时间
     */
    @JvmStatic
    fun trackPageEnd(pageName: String?) {
        TalkingDataSDK.onPageEnd(App.getInstance(), pageName)
    }



}
