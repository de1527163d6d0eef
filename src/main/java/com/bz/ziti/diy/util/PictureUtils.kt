/*
 * Holds one bitmap for handing between screens and reads gallery image paths from MediaStore,
 * returning them through a callback that runs on the calling thread.
 */
package com.bz.ziti.diy.util

import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore

/**
 * 图片工具：在页面之间传递内存中的图片，扫描手机相册
 */
object PictureUtils {

    /**
     * 交给 PreviewActivity 预览的图片；为 null 时预览页按 "path" 加载
     */
    var picture: Bitmap? = null

    /**
     * 扫描相册里的图片（新的在前），回调文件路径
     */
    fun scanPictures(context: Context, callback: PictureCallback) {
        val pictures = ArrayList<String>()
        // Only the DATA column is projected, so column index 0 is the file path; rows come newest
        // first by DATE_ADDED.
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use {
            while (it.moveToNext()) {
                pictures.add(it.getString(0))
            }
        }
        // Still called when the query returns a null cursor, and then receives an empty list.
        callback.onPicturesScanned(pictures)
    }

    interface PictureCallback {
        fun onPicturesScanned(pictures: ArrayList<String>)
    }
}
