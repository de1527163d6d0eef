/*
 * Carries the nickname and openid of a WeChat profile response; both default to empty strings.
 */
package com.melrivel.wallpager.loginAndVip.wechatpay

/**
 * 微信 sns/userinfo 的返回，errcode 为空表示成功
 */
class WechatUserInfo {
    var errcode: String? = null
    var nickname: String = ""
    var openid: String = ""
}
