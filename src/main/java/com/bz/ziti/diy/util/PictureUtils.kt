package com.bz.ziti.diy.util

import android.graphics.Bitmap

/**
 * 图片工具：在页面之间传递内存中的图片
 */
object PictureUtils {

    /**
     * 交给 PreviewActivity 预览的图片；为 null 时预览页按 "path" 加载
     */
    var picture: Bitmap? = null
}
