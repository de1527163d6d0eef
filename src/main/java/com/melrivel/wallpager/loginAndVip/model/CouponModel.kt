/*
 * Coupon record; BaseVipActivity matches vipValueByValue to the selected goods and subtracts price
 * as the discount.
 */
package com.melrivel.wallpager.loginAndVip.model

/**
 * 会员优惠券：图片、说明、领取时间（0 = 未领取）、有效时长、适用的会员类型和立减金额
 */
class CouponModel {
    var retUrl: String = ""
    var retContent: String? = null
    var couponStartTime: Long = 0
    var downTimeMills: Long = 0
    var vipValueByValue: String = ""
    var price: String = ""
}
