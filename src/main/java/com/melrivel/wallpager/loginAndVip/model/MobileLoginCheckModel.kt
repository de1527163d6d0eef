/*
 * Holds a code and message with a nested data object created up front.
 */
package com.melrivel.wallpager.loginAndVip.model

class MobileLoginCheckModel {

    var code:Int = 0
    var msg:String = ""
    var data:MobileLoginCheckDataModel = MobileLoginCheckDataModel()
}
