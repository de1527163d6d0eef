/*
 * Pairs a type name string with a path string, both empty by default.
 */
package com.bz.ziti.diy.entity

class TypeModel {
    var typeName: String = ""
    var path: String = ""
}
