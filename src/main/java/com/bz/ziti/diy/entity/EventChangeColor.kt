/*
 * Plain holder for a single color type number, defaulting to zero.
 */
package com.bz.ziti.diy.entity

class EventChangeColor {
    var colorType = 0
}
