/*
 * Scans one path with no MIME type and no callback, so callers never learn when the scan finishes.
 */
package com.zendarel.media.picker.utils

import android.content.Context
import android.media.MediaScannerConnection

object MediaUtils {

    /**
     * 通知系统媒体库扫描新保存的文件，使其出现在相册中
     */
    @JvmStatic
    fun refreshMedia(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }
}
