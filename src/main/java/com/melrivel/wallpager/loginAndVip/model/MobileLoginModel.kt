/*
 * Holds a prefetch flag together with message, token and mobile strings.
 */
package com.melrivel.wallpager.loginAndVip.model

class MobileLoginModel {

    var isPrefetchResult:Boolean = false
    var msg:String = ""
    var token:String = ""
    var mobile:String = ""
}
