/*
 * Holds a numeric code with message, description and object strings.
 */
package com.melrivel.wallpager.loginAndVip.model

class CodeLoginModel {
    var code: Int = 0
    var msg: String = ""
    var desc: String = ""
    var obj: String = ""
}
