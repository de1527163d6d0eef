/*
 * Bitmap helpers for composing images: stretching one bitmap over another, taking a snapshot of a
 * view, and writing a bitmap as a PNG into the app's wallpaper folder.
 */
package com.bz.ziti.diy.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import com.melrivel.wallpager.App
import com.zendarel.media.picker.utils.MediaUtils
import java.io.File
import java.io.FileOutputStream

/**
 * 图片工具：合成、截取 View、保存
 */
object BitmapUtils {

    /**
     * 把 top 拉伸到 bottom 的大小画在 bottom 上，返回新图
     */
    fun mergeBitmaps(bottom: Bitmap, top: Bitmap): Bitmap {
        // The copy is mutable and ARGB_8888, so the Canvas can draw into it while bottom stays
        // unchanged.
        val merged = bottom.copy(Bitmap.Config.ARGB_8888, true)
        // A null source rect takes all of top and scales it to the destination; e.g. a 540x960 top
        // over a 1080x1920 bottom is drawn at twice its size.
        Canvas(merged).drawBitmap(top, null, Rect(0, 0, merged.width, merged.height), null)
        return merged
    }

    // View 当前的样子
    fun getBitmapFromView(view: View): Bitmap {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * 存成 PNG 放到保存目录，通知相册，返回文件路径
     */
    fun saveBitmap(context: Context, bitmap: Bitmap): String {
        val file = File(App.getInstance().imagePath, "${System.currentTimeMillis()}.png")
        // PNG is lossless, so the quality value 100 is ignored; use closes the stream even if
        // compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        MediaUtils.refreshMedia(context, file.path)
        return file.path
    }
}
