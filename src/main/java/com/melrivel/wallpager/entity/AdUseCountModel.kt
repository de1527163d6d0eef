package com.melrivel.wallpager.entity

import org.litepal.crud.LitePalSupport

/**
 * LitePal row; id defaults to 0 even though its type allows null.
 */
class AdUseCountModel : LitePalSupport() {
    var id: Long? = 0
    var useCount = 0
    var dateStr = ""
}
