/*
 * Holds an icon as image path or resource id, plus type and clear flag.
 */
package com.bz.ziti.diy.entity

class EventIcon {
    var imgpath = ""
    var iconResId = 0
    var type = 0
    var clearIcon = false
}
