/*
 * Response body with code, msg and the User in obj; obj starts as an empty User, so an unset field
 * is not null.
 */
package com.melrivel.wallpager.loginAndVip.model

/**
 * 注册/登录接口（api/doRegister、api/dologin）的返回：code 200 成功，注册时 1 表示已注册。
 */
class ApiModel {
    var code: Int = 0
    var msg: String = ""
    var obj: User = User()
}
