/*
 * Carries the openid and access_token of a WeChat token response; both default to empty strings.
 */
package com.melrivel.wallpager.loginAndVip.wechatpay

/**
 * 微信 sns/oauth2/access_token 的返回
 */
class WechatLoginModel {
    var openid: String = ""
    var access_token: String = ""
}
