/*
 * Response of the VIP campaign endpoints; BaseVipActivity swaps in a whole new instance on code
 * 200 and uses a default ActiveConfig when obj is null.
 */
package com.melrivel.wallpager.loginAndVip.model

/**
 * 会员活动（促销）配置：obj 为活动信息，couponList 为可领取的优惠券
 */
class VipActivityModel {
    var code: Int = 0
    var msg: String = ""
    var obj: ActiveConfig? = null
    var couponList: List<CouponModel>? = null

    class ActiveConfig {
        var activeType: Int = 0
        var activeName: String = ""
        var saleBanner: String = ""
        var downTimeMills: Long = 0
    }
}
