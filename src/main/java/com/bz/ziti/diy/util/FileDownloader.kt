/*
 * Copies a bundled asset, byte for byte, into the app's wallpaper folder.
 */
package com.bz.ziti.diy.util

import com.melrivel.wallpager.App
import java.io.File

/**
 * 把 assets 中的壁纸复制到保存目录
 */
object FileDownloader {

    /**
     * assetPath 为 assets 中的路径，保存为 imagePath/name
     */
    @JvmStatic
    fun download(assetPath: String, name: String) {
        val app = App.getInstance()
        // Both streams are closed by use; an existing file with the same name is truncated and
        // overwritten.
        app.assets.open(assetPath).use { input ->
            File(app.imagePath, name).outputStream().use { input.copyTo(it) }
        }
    }
}
