/*
 * Groups a title with a mutable list of strings, starting empty.
 */
package com.bz.ziti.diy.entity

class WallpaperModel {
    var title: String = ""
    var data: ArrayList<String> = ArrayList()
}
