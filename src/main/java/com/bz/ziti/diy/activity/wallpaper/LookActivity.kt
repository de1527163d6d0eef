/*
 * Shows one asset wallpaper full screen and lets the user save it. initViews reads the relative
 * asset path, stores it in wallpaperPath and loads it through Glide as an asset URI. The download
 * button goes through the storage-permission request, and only a full grant reaches saveWallpaper,
 * which reads the same stored path on a worker thread.
 */
package com.bz.ziti.diy.activity.wallpaper

import android.Manifest
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.bz.ziti.diy.util.FileDownloader
import com.melrivel.wallpager.App
import com.melrivel.wallpager.base.BaseActivity
import kotlinx.android.synthetic.main.activity_wallpaper_look.*
import permission.request.api.PermissionCallback
import permission.request.api.PermissionRequest
import java.io.File

/**
 * 查看壁纸页
 */
class LookActivity : BaseActivity() {

    override fun initViews() {
        val path: String? = intent.getStringExtra("path")
        // Without a path the screen closes, so wallpaperPath is assigned before the image load and
        // the save code read it.
        if (path.isNullOrEmpty()) {
            finish()
            return
        }
        wallpaperPath = path

        Glide.with(this)
            .load("file:///android_asset/$wallpaperPath")
            .into(main_wallpaper_look_pv)
    }

    /**
     * Relative asset path such as nature/a.jpg; it feeds both the Glide URI and the saved file
     * name.
     */
    private lateinit var wallpaperPath: String

    override fun getLayoutId(): Int = R.layout.activity_wallpaper_look

    override fun isTopBarVisible(): Boolean = false

    private fun saveWallpaper() {
        // the saved file is named after the last path segment
        val name: String = wallpaperPath.substring(wallpaperPath.lastIndexOf("/") + 1)
        val fullPath: String = App.getInstance().imagePath + "/" + name
        val file = File(fullPath)
        // A same-named file already in the image directory goes straight to the success message,
        // with no download.
        if (file.exists()) {
            Toast.makeText(this, "下载成功！", Toast.LENGTH_LONG).show()
            return
        }
        showLoading("")
        Thread(object : Runnable {
            override fun run() {
                // Passes the relative path, not the asset URI used for display.
                FileDownloader.download(wallpaperPath, name)
                runOnUiThread(object : Runnable {
                    override fun run() {
                        hideLoading()
                        Toast.makeText(this@LookActivity, "下载成功！", Toast.LENGTH_LONG).show()
                    }
                })
            }
        }).start()
    }

    private fun requestStoragePermission() {
        val permissionRequest = PermissionRequest.with(this)
        permissionRequest.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissionRequest.request(object : PermissionCallback {
            override fun onDenied(list: MutableList<String>?, isAll: Boolean) {
                Toast.makeText(this@LookActivity, "访问相册失败", Toast.LENGTH_LONG).show()
            }

            override fun onGranted(list: MutableList<String>?, isAll: Boolean) {
                // A partial grant is treated like a denial.
                if (isAll) {
                    saveWallpaper()
                } else {
                    Toast.makeText(this@LookActivity, "访问相册失败", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    fun onBtnClick(v: View) {
        // Views are matched against the two synthetic view references; any other view does
        // nothing.
        when (v) {
            main_wallpaper_look_back-> finish()
            main_wallpaper_look_download-> requestStoragePermission()
        }
    }
}
