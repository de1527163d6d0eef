/*
 * A row for a multi-type list adapter. Each row either marks a plain data item or carries a
 * TTNativeExpressAd, and itemType picks how the adapter treats it.
 */
package com.melrivel.wallpager.entity

import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

class FeedAdModel : MultiItemEntity, Serializable {
    /**
     * Stays null when the itemType-only constructor is used.
     */
    var ttNativeExpressAd: TTNativeExpressAd? = null

    override val itemType : Int

    constructor(itemType: Int) {
        this.itemType = itemType
    }

    constructor(ttNativeExpressAd: TTNativeExpressAd, itemType : Int) {
        this.ttNativeExpressAd = ttNativeExpressAd
        this.itemType = itemType
    }

    companion object {
        /**
         * The plain data row type. Each other constant is an ad row type, and their numbers don't
         * follow the order they are declared in.
         */
        const val TYPE_LIST_DATA = 100
        const val TYPE_AD_GROUP_IMG = 101 //信息流广告-组图
        const val TYPE_AD_VERTICAL_IMG = 102 //信息流广告-竖图
        const val TYPE_AD_SMALL_PIC_AD = 103 //信息流广告-小图
        const val TYPE_AD_HORIZONTAL_IMG = 107 //信息流广告-横版大图
        const val TYPE_AD_LARGE_PIC_AD = 104 //信息流广告-大图
        const val TYPE_AD_VIDEO = 105 //信息流广告-视频
        const val TYPE_AD_VIDEO_VERTICAL = 106 //信息流广告-竖屏视频
        const val TYPE_AD_DRAW_FEED = 7000 //信息流-间插draw feed广告

    }
}
