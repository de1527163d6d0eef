package com.bz.ziti.diy.loginAndVip.model

/**
 * Holds a phone and a result code as strings, both starting empty.
 */
class MobileLoginCheckDataModel {
     var phone:String = ""
     var resultCode:String = ""
}
