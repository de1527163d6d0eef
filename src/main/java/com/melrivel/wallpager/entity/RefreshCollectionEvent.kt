/*
 * An event object whose only content is a read-only type string.
 */
package com.melrivel.wallpager.entity

class RefreshCollectionEvent(val type: String)
