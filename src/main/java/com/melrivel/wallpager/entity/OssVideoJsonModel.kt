/*
 * A plain holder of a title, two URL strings and a tag array, all empty by default.
 */
package com.melrivel.wallpager.entity

class OssVideoJsonModel {
    var title: String = ""
    var movUrl: String = ""
    var gifUrl: String = ""
    var tags: Array<String> = arrayOf()
}
