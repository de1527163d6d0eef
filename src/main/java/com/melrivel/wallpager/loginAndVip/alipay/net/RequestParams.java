package com.melrivel.wallpager.loginAndVip.alipay.net;

/**
 * 请求参数
 */
public class RequestParams {
}
