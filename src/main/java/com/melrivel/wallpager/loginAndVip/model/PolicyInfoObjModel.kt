/*
 * Holds an id and page URL; toString prints only the URL.
 */
package com.melrivel.wallpager.loginAndVip.model

class PolicyInfoObjModel {
    var id: Int = 0
    var pageUrl: String = ""

    override fun toString(): String {
        return "PolicyInfoObjModel(pageUrl='$pageUrl')"
    }
}
