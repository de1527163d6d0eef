/*
 * Holds a background resource id paired with a color type number.
 */
package com.bz.ziti.diy.entity

class BgColor {
    var bgResId = 0
    var colorType = 0
}
