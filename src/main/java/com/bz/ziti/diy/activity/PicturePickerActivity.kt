/*
 * A picture picker that asks for read storage permission, scans the local pictures on a worker
 * thread, and shows them in a three-column grid. Tapping a picture returns its path in the
 * "picturePath" extra and closes the screen. If permission is refused, a toast appears and the
 * grid stays empty.
 */
package com.bz.ziti.diy.activity

import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bz.ziti.diy.R
import com.bz.ziti.diy.adapter.PictureAdapter
import com.melrivel.wallpager.base.BaseActivity
import com.bz.ziti.diy.util.PictureUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

class PicturePickerActivity : BaseActivity() {

    /**
     * This is assigned in initViews before any permission callback can reach loadPictures.
     */
    private lateinit var adapter: PictureAdapter

    override fun getLayoutId() = R.layout.activity_picture_picker

    override fun initViews() {
        findViewById<TextView>(R.id.tv_picker_cancel).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.recycler_picture_picker).layoutManager = GridLayoutManager(this, 3)

        // The adapter starts with no items and receives the whole scanned list later in one
        // setNewInstance call.
        adapter = PictureAdapter(ArrayList<String>())
        adapter.setOnItemClickListener { _, _, position ->
            val data = Intent().apply { putExtra("picturePath", adapter.getItem(position)) }
            setResult(RESULT_OK, data)
            finish()
        }

        findViewById<RecyclerView>(R.id.recycler_picture_picker).adapter = adapter

        requestStoragePermission()
    }

    private fun requestStoragePermission() {
        val request = XXPermissions.with(this)
        // The scan starts only after READ_EXTERNAL_STORAGE is granted, and a grant that does not
        // include every requested permission counts as a failure.
        request.permission(arrayOf("android.permission.READ_EXTERNAL_STORAGE"))
        request.request(object : OnPermissionCallback {
            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                Toast.makeText(this@PicturePickerActivity, "访问相册失败", Toast.LENGTH_LONG).show()
            }

            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                if (all) {
                    loadPictures()
                } else {
                    Toast.makeText(this@PicturePickerActivity, "访问相册失败", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    private fun loadPictures() {
        showLoading("")
        // The scan runs off the UI thread. The callback posts back to the UI thread, because it
        // hides the loading view and updates the adapter.
        Thread {
            PictureUtils.scanPictures(this, object : PictureUtils.PictureCallback {
                override fun onPicturesScanned(pictures: ArrayList<String>) {
                    runOnUiThread {
                        hideLoading()
                        adapter.setNewInstance(pictures)
                    }
                }
            })
        }.start()
    }

}
