/*
 * Shows the wallpapers of one asset folder in a three-column grid and sends each item action to a
 * preview, a full view or saving. The folder path and title arrive as intent extras. initViews
 * wires the adapter, then loadAssetList fills it from a worker thread. A download first passes a
 * storage-permission request, then saveWallpaper hands the item to FileDownloader, skipping the
 * work when a file with the same name already exists. Item paths stay relative to the assets root,
 * so a target screen either gets the asset URI prefix from here or adds it itself.
 */
package com.bz.ziti.diy.activity.wallpaper

import android.Manifest
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.bz.ziti.diy.R
import com.bz.ziti.diy.adapter.WallpaperAdapter
import com.bz.ziti.diy.util.FileDownloader
import com.bz.ziti.diy.util.PictureUtils
import com.melrivel.wallpager.App
import com.melrivel.wallpager.base.BaseActivity
import kotlinx.android.synthetic.main.activity_wallpaper_list.*
import org.jetbrains.anko.startActivity
import permission.request.api.PermissionCallback
import permission.request.api.PermissionRequest
import java.io.File

/**
 * 分类壁纸列表页
 */
class ListActivity : BaseActivity(), WallpaperAdapter.WallpaperItemListener {

    override fun initViews() {
        val typePath: String? = intent.getStringExtra("typePath")
        val title: String? = intent.getStringExtra("title")
        // Both extras are required; a missing or empty one closes the screen before any view is
        // touched, so typePath is non-null when it reaches loadAssetList below.
        if (typePath.isNullOrEmpty() || title.isNullOrEmpty()) {
            finish()
            return
        }
        main_wallpaper_list_top_bar.setTitle(title)
        main_wallpaper_list_top_bar.addLeftBackImageButton().setOnClickListener { finish() }

        // The adapter starts empty and is filled later by loadAssetList; the lateinit field must
        // be assigned here before any listener callback or the loading thread reads it.
        adapter = WallpaperAdapter(arrayListOf())
        adapter.setListener(this)
        recycler_wallpaper_list.layoutManager = GridLayoutManager(this, 3)
        recycler_wallpaper_list.adapter = adapter

        loadAssetList(typePath!!)
    }

    private lateinit var adapter: WallpaperAdapter

    override fun getLayoutId(): Int = R.layout.activity_wallpaper_list

    override fun onPreview(item: String) {
        PictureUtils.picture = null
        startActivity<PreviewActivity>("path" to "file:///android_asset/$item")
    }

    override fun onLook(item: String) {
        // Passes the relative asset path; LookActivity adds the asset URI prefix itself.
        startActivity<LookActivity>("path" to item)
    }

    override fun onDownload(item: String) {
        requestStoragePermission(item)
    }

    /**
     * Lists the folder off the main thread and prefixes each entry with the folder, e.g. folder
     * nature and entry a.jpg give nature/a.jpg; the list is built wholly on the worker and handed
     * to the adapter only on the UI thread.
     */
    private fun loadAssetList(path: String) {
        showLoading("")
        val dataList = ArrayList<String>()
        Thread(object : Runnable {
            override fun run() {
                try {
                    // A null result from assets.list throws here and ends in the catch, which only
                    // prints the trace.
                    val list = assets.list(path)!!
                    for (file in list) {
                        dataList.add("$path/$file")
                    }
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            adapter.setData(dataList)
                            // The loading indicator is hidden 200 ms after the data is set, not at
                            // once.
                            recycler_wallpaper_list.postDelayed(object : Runnable {
                                override fun run() {
                                    hideLoading()
                                }
                            }, 200)
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }).start()
    }

    private fun saveWallpaper(path: String) {
        // the saved file is named after the last path segment
        val name: String = path.substring(path.lastIndexOf("/") + 1)
        // Example: nature/a.jpg is saved as a.jpg; with no slash, lastIndexOf gives -1 and the
        // whole path becomes the name, so same-named items from different folders map to one file.
        val fullPath: String = App.getInstance().imagePath + "/" + name
        val file = File(fullPath)
        // An existing file counts as already downloaded: the success message shows and no thread
        // starts.
        if (file.exists()) {
            Toast.makeText(this, "下载成功！", Toast.LENGTH_LONG).show()
            return
        }
        showLoading("")
        Thread(object : Runnable {
            override fun run() {
                // This call runs on the worker; the success toast is posted to the UI thread once
                // it returns.
                FileDownloader.download(path, name)
                runOnUiThread(object : Runnable {
                    override fun run() {
                        hideLoading()
                        Toast.makeText(this@ListActivity, "下载成功！", Toast.LENGTH_LONG).show()
                    }
                })
            }
        }).start()
    }

    private fun requestStoragePermission(path: String) {
        val permissionRequest = PermissionRequest.with(this)
        permissionRequest.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissionRequest.request(object : PermissionCallback {
            override fun onDenied(list: MutableList<String>?, isAll: Boolean) {
                Toast.makeText(this@ListActivity, "访问相册失败", Toast.LENGTH_LONG).show()
            }

            override fun onGranted(list: MutableList<String>?, isAll: Boolean) {
                // Saving happens only when every requested permission was granted; a partial grant
                // gets the same failure message as a denial.
                if (isAll) {
                    saveWallpaper(path)
                } else {
                    Toast.makeText(this@ListActivity, "访问相册失败", Toast.LENGTH_LONG).show()
                }
            }
        })
    }
}
