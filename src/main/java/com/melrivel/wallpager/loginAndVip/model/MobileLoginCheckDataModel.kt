/*
 * Holds a phone string and a result code kept as a string.
 */
package com.melrivel.wallpager.loginAndVip.model

class MobileLoginCheckDataModel {
     var phone:String = ""
     var resultCode:String = ""
}
