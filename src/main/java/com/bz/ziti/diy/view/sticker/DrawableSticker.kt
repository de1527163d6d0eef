/*
 * A movable picture placed by its top-left corner and drawn at its drawable's intrinsic size;
 * StickerView positions it and hit-tests it with contains.
 */
package com.bz.ziti.diy.view.sticker

import android.graphics.Canvas
import android.graphics.drawable.Drawable

/**
 * 图片贴纸：按图片原大小画在 (x, y)
 */
class DrawableSticker(private val drawable: Drawable) {

    var x = 0f
    var y = 0f
    val width get() = drawable.intrinsicWidth
    val height get() = drawable.intrinsicHeight

    fun draw(canvas: Canvas) {
        // save and restore undo the translate, so stickers drawn later are not shifted by this
        // one.
        canvas.save()
        canvas.translate(x, y)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        canvas.restore()
    }

    fun contains(px: Float, py: Float) = px >= x && px < x + width && py >= y && py < y + height
}
