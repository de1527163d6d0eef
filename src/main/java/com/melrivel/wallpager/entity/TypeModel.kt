/*
 * An immutable pair of title and icon strings, both set by its single constructor.
 */
package com.melrivel.wallpager.entity

class TypeModel {
    constructor(title: String, icon: String) {
        this.title = title
        this.icon = icon
    }

    val title: String
    val icon: String
}
