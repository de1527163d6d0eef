package com.melrivel.wallpager.loginAndVip.model;

/**
 * 用户/会员状态变化的事件，订阅者收到后重新读取 UserManager。
 */
public class UserEvent {
}
