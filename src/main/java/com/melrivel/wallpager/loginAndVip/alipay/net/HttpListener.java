/*
 * Declares no methods; Response keeps an instance as its listener.
 */
package com.melrivel.wallpager.loginAndVip.alipay.net;

public interface HttpListener {
}
