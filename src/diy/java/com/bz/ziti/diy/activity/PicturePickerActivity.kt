package com.bz.ziti.diy.activity

import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bz.ziti.diy.R
import com.bz.ziti.diy.ViewIds
import com.bz.ziti.diy.d.PictureAdapter
import com.bz.ziti.diy.e.BaseActivity
import com.bz.ziti.diy.g.PictureUtils
import g.c.a.b
import g.c.a.g_2

class PicturePickerActivity : BaseActivity() {

    private lateinit var adapter: PictureAdapter

    override fun getLayoutId() = R.layout.activity_picture_picker

    override fun initViews() {
        findViewById<TextView>(ViewIds.tv_picker_cancel).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(ViewIds.recycler_picture_picker).layoutManager = GridLayoutManager(this, 3)

        // The grid starts empty and is filled only after the permission is granted and the scan
        // finishes.
        adapter = PictureAdapter(ArrayList<String>())
        // The path is returned under "picturePath", the key MakeActivity's result handler reads.
        adapter.j0 { _, _, position ->
            val data = Intent().apply { putExtra("picturePath", adapter.S(position)) }
            setResult(RESULT_OK, data)
            finish()
        }

        findViewById<RecyclerView>(ViewIds.recycler_picture_picker).adapter = adapter

        requestStoragePermission()
    }

    private fun requestStoragePermission() {
        val request = g_2.f(this)
        // If the permission is denied, only a toast is shown and the grid stays empty.
        request.d(arrayOf("android.permission.READ_EXTERNAL_STORAGE"))
        request.e(object : b {
            override fun a(permissions: MutableList<String>, never: Boolean) {
                Toast.makeText(this@PicturePickerActivity, "访问相册失败", Toast.LENGTH_LONG).show()
            }

            override fun b(permissions: MutableList<String>, all: Boolean) {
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
        // Scanning runs off the main thread, so the loading dialog and the adapter are updated
        // through runOnUiThread.
        Thread {
            PictureUtils.scanPictures(this, object : PictureUtils.PictureCallback {
                override fun onPicturesScanned(pictures: ArrayList<String>) {
                    runOnUiThread {
                        hideLoading()
                        adapter.f0(pictures)
                    }
                }
            })
        }.start()
    }

}
