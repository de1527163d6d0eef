/*
 * Custom view that keeps stickers in the order they were added, so later ones draw on top and are
 * hit first. Touch drags the sticker under the finger by the pointer's movement between events,
 * unless setLocked(true) is in effect. createBitmap renders only the stickers, on a transparent
 * bitmap the size of the view.
 */
package com.bz.ziti.diy.view.sticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 贴纸画布：贴纸画在图片上，按住可拖动，锁定后不能拖动
 */
class StickerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val stickers = ArrayList<DrawableSticker>()
    private var locked = false
    private var dragging: DrawableSticker? = null
    private var lastX = 0f
    private var lastY = 0f

    val isNoneSticker get() = stickers.isEmpty()

    // 新贴纸放在画布中间
    fun addSticker(sticker: DrawableSticker) {
        // Uses the view's current size, so the view should already be laid out; e.g. a 1000x800
        // view and a 200x100 sticker give x 400 and y 350.
        sticker.x = (width - sticker.width) / 2f
        sticker.y = (height - sticker.height) / 2f
        stickers.add(sticker)
        invalidate()
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    // 贴纸画成一张和画布一样大的图
    fun createBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        stickers.forEach { it.draw(canvas) }
        return bitmap
    }

    override fun onDraw(canvas: Canvas) {
        stickers.forEach { it.draw(canvas) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (locked) {
            // Returning false lets touches fall through to the views below.
            return false
        }
        when (event.actionMasked) {
            // A miss returns false, so the view gets no further events from that gesture and
            // nothing is dragged.
            MotionEvent.ACTION_DOWN -> {
                // 按住的是最上面那张
                dragging = stickers.lastOrNull { it.contains(event.x, event.y) } ?: return false
            }
            MotionEvent.ACTION_MOVE -> dragging?.let {
                // Moves by the change since the previous event, which is why lastX and lastY are
                // updated on every event.
                it.x += event.x - lastX
                it.y += event.y - lastY
                invalidate()
            }
            else -> dragging = null
        }
        // Recorded after every event, including the down that starts a drag, so the first move
        // measures from the touch point; up or cancel clears dragging.
        lastX = event.x
        lastY = event.y
        return true
    }
}
