package com.melrivel.wallpager.ad;

/**
 * 广告关闭事件
 *
 */

public class AdCloseEvent {
}
