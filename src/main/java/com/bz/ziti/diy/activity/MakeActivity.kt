/*
 * An editing screen that stacks three layers: a base picture, movable stickers and an optional
 * template overlay. It then either previews or saves the merged image. A bottom operations bar
 * opens one of four tool panels, which showFragment swaps into one shared container, and
 * resetToOperations brings the bar back. The base picture comes from the picker screen, a bundled
 * asset or the default image, stickers arrive through addSticker, and setOverlayImage turns the
 * overlay on or off. Preview and save both capture the views on the UI thread, merge the bitmaps
 * on a worker thread, and return to the UI thread to finish.
 */
package com.bz.ziti.diy.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.bz.ziti.diy.activity.wallpaper.PreviewActivity
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.base.BaseFragment
import com.bz.ziti.diy.fragment.BackgroundFragment
import com.bz.ziti.diy.fragment.FilterFragment
import com.bz.ziti.diy.fragment.StickerFragment
import com.bz.ziti.diy.fragment.TemplateFragment
import com.bz.ziti.diy.util.BitmapUtils
import com.bz.ziti.diy.util.PictureUtils
import com.bz.ziti.diy.view.sticker.DrawableSticker
import com.bz.ziti.diy.view.sticker.StickerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import org.jetbrains.anko.startActivity
import java.util.LinkedList

class MakeActivity : BaseActivity() {

    /**
     * Each panel is built on first use and then reused, so it keeps its state while hidden. Each
     * one is given this activity.
     */
    private val backgroundFragment by lazy { BackgroundFragment(this) }
    private val filterFragment by lazy { FilterFragment(this) }
    private val templateFragment by lazy { TemplateFragment(this) }
    private val stickerFragment by lazy { StickerFragment(this) }
    /**
     * Only showFragment assigns this. It is the panel that gets hidden when a different one is
     * shown.
     */
    private var currentFragment: BaseFragment? = null // 当前显示的Fragment
    /**
     * Every panel that is opened is appended, repeats included, and resetToOperations empties the
     * list.
     */
    private val fragmentHistory = LinkedList<BaseFragment>() // Fragment显示历史记录

    override fun getLayoutId() = R.layout.activity_make

    override fun isTopBarVisible() = false
    
    override fun initViews() {
        // The "type" extra picks a tool to open at launch, with 1 to 4 mapping to background,
        // filter, picture and sticker. callOnClick fires the button's click listener as if it were
        // tapped. A value of 0, which is also used when the extra is missing, or any other value
        // opens nothing.
        when (intent.getIntExtra("type", 0)) {
            1 -> findViewById<QMUIAlphaImageButton>(R.id.btn_make_background).callOnClick()
            2 -> findViewById<QMUIAlphaImageButton>(R.id.btn_make_filter).callOnClick()
            3 -> findViewById<QMUIAlphaImageButton>(R.id.btn_make_picture).callOnClick()
            4 -> findViewById<QMUIAlphaImageButton>(R.id.btn_make_sticker).callOnClick()
        }

        // The default image fills the base layer. It is replaced later by the result of
        // pickPicture or by loadWallpaper.
        Glide.with(this).load(R.mipmap.ic_main1_default).into(findViewById<ImageView>(R.id.iv_make1))
    }

    // 添加一个贴纸
    fun addSticker(bitmapDrawable: BitmapDrawable) {
        // The drawable is wrapped as a DrawableSticker and drawn in the sticker layer above
        // iv_make1.
        findViewById<StickerView>(R.id.sticker_view).addSticker(DrawableSticker(bitmapDrawable))
    }
    
    /**
     * Views are matched by comparing the clicked view with each button looked up by id. A view
     * that matches none of them does nothing.
     */
    fun onBtnClick(v: View) {
        when (v) {
            findViewById<QMUIAlphaImageButton>(R.id.btn_make_background) -> showBackgroundFragment() // 切换模版
            findViewById<QMUIAlphaImageButton>(R.id.btn_make_filter) -> showFilterFragment() // 滤镜
            findViewById<QMUIAlphaImageButton>(R.id.btn_make_picture) -> pickPicture() // 选择一张本地图片
            findViewById<QMUIAlphaImageButton>(R.id.btn_make_sticker) -> showStickerFragment() // 表情
            findViewById<QMUIAlphaImageButton>(R.id.btn_make_preview) -> previewImage() // 预览
            // Saving needs storage permission first, so saveImage runs only from the permission
            // callback.
            findViewById<QMUIAlphaImageButton>(R.id.btn_make_save) -> requestSaveImagePermission()
        }
    }

    private fun showBackgroundFragment() {
        // The operations bar is hidden so the panel container takes its place, and
        // resetToOperations reverses this.
        findViewById<LinearLayout>(R.id.ll_make_op).visibility = View.GONE
        showFragment(backgroundFragment)
        fragmentHistory.addLast(backgroundFragment)
    }

    private fun showFilterFragment() {
        findViewById<LinearLayout>(R.id.ll_make_op).visibility = View.GONE
        showFragment(filterFragment)
        fragmentHistory.addLast(filterFragment)
    }

    // 必须在Activity启动前注册
    private val pictureActivityResultLauncher =
        registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()) {
            // A cancelled pick, or a result without an Intent, leaves the current picture
            // unchanged.
            if (it.resultCode != RESULT_OK || it.data == null) {
                return@registerForActivityResult
            }
            // "picturePath" is the extra that PicturePickerActivity puts in its result. A null or
            // empty path is ignored as well.
            val picturePath = it.data!!.getStringExtra("picturePath")
            if (TextUtils.isEmpty(picturePath)) {
                return@registerForActivityResult
            }
            Glide.with(this).load(picturePath).into(findViewById<ImageView>(R.id.iv_make1))
        }

    private fun pickPicture() { // 选择一张本地图片
        pictureActivityResultLauncher.launch(Intent(this, PicturePickerActivity::class.java))
    }

    private fun showStickerFragment() {
        findViewById<LinearLayout>(R.id.ll_make_op).visibility = View.GONE
        showFragment(stickerFragment)
        fragmentHistory.addLast(stickerFragment)
    }

    /**
     * Builds the merged image and starts PreviewActivity. The bitmap is handed over through
     * PictureUtils.picture, not through the Intent.
     */
    private fun previewImage() {
        showLoading("")

        // The views are read and captured here on the UI thread; the worker thread only merges
        // the captured bitmaps.
        val picture = (findViewById<ImageView>(R.id.iv_make1).drawable as BitmapDrawable).bitmap
        // The sticker view is locked before its bitmap is created and stays locked until the
        // worker finishes.
        val stickerBitmap = if (!findViewById<StickerView>(R.id.sticker_view).isNoneSticker) {
            findViewById<StickerView>(R.id.sticker_view).setLocked(true)
            findViewById<StickerView>(R.id.sticker_view).createBitmap()
        } else {
            null
        }
        // The overlay is captured only while iv_make2 is visible, so a hidden template never
        // reaches the output.
        val overlayBitmap = if (findViewById<ImageView>(R.id.iv_make2).visibility == View.VISIBLE) {
            BitmapUtils.getBitmapFromView(findViewById<ImageView>(R.id.iv_make2))
        } else {
            null
        }

        Thread {
            val processedBitmap: Bitmap

            // 图片
            var image = picture

            // 贴纸
            if (stickerBitmap != null) {
                // Layers are combined bottom-up: first the picture with the stickers, then that
                // result with the overlay. With no stickers and no overlay, the picture is used as
                // it is.
                image = BitmapUtils.mergeBitmaps(image, stickerBitmap)
            }

            // 模版
            processedBitmap = if (overlayBitmap != null) {
                BitmapUtils.mergeBitmaps(image, overlayBitmap)
            } else {
                image
            }

            // This is set before the activity is started, so the merged bitmap is already stored
            // when PreviewActivity launches.
            PictureUtils.picture = processedBitmap

            runOnUiThread {
                hideLoading()
                // Unlocking the sticker view again lets the user keep editing after coming back
                // from the preview.
                findViewById<StickerView>(R.id.sticker_view).setLocked(false)
                startActivity<PreviewActivity>()
            }
        }.start()
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE. A denial, or a grant that does not cover every requested
     * permission, shows a toast ("failed to access the album") and saves nothing.
     */
    private fun requestSaveImagePermission() {
        val request = XXPermissions.with(this)
        request.permission("android.permission.WRITE_EXTERNAL_STORAGE")
        request.request(object : OnPermissionCallback {
            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                Toast.makeText(this@MakeActivity, "访问相册失败", Toast.LENGTH_LONG).show()
            }

            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                if (all) {
                    saveImage()
                } else {
                    Toast.makeText(this@MakeActivity, "访问相册失败", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Merges the layers the same way previewImage does, writes the result through
     * BitmapUtils.saveBitmap, and ends the screen with RESULT_OK.
     */
    private fun saveImage() {
        showLoading("")

        // As in previewImage, the views are captured on the UI thread.
        val picture = (findViewById<ImageView>(R.id.iv_make1).drawable as BitmapDrawable).bitmap
        val stickerBitmap = if (!findViewById<StickerView>(R.id.sticker_view).isNoneSticker) {
            findViewById<StickerView>(R.id.sticker_view).setLocked(true)
            findViewById<StickerView>(R.id.sticker_view).createBitmap()
        } else {
            null
        }
        val overlayBitmap = if (findViewById<ImageView>(R.id.iv_make2).visibility == View.VISIBLE) {
            BitmapUtils.getBitmapFromView(findViewById<ImageView>(R.id.iv_make2))
        } else {
            null
        }

        Thread {
            val processedBitmap: Bitmap

            // 图片
            var image = picture

            // 贴纸
            if (stickerBitmap != null) {
                image = BitmapUtils.mergeBitmaps(image, stickerBitmap)
            }

            // 模版
            processedBitmap = if (overlayBitmap != null) {
                BitmapUtils.mergeBitmaps(image, overlayBitmap)
            } else {
                image
            }

            // This runs on the worker thread, so the disk write never blocks the UI thread.
            val savePath = BitmapUtils.saveBitmap(this, processedBitmap)

            runOnUiThread {
                Toast.makeText(this, "保存成功！", Toast.LENGTH_LONG).show()
                // The caller gets the saved location back in the "savePath" extra.
                val data = Intent().apply { putExtra("savePath", savePath) }
                setResult(RESULT_OK, data)
                finish()
            }
        }.start()
    }

    /**
     * Shows an already added panel or adds it to fl_make_model the first time, and hides the
     * previous panel in the same transaction. Calling it again with the current panel only shows
     * it.
     */
    private fun showFragment(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction().apply {
            if (fragment.isAdded) {
                show(fragment)
            } else {
                add(R.id.fl_make_model, fragment)
            }
            if (currentFragment != fragment) {
                currentFragment?.let { hide(it) }
            }
            currentFragment = fragment
            // commit schedules the transaction rather than running it at once, so the panel is not
            // yet attached when this returns.
            commit()
        }

        // The container only becomes visible 100 ms after the commit, and until then it keeps
        // whatever visibility it had.
        findViewById<FrameLayout>(R.id.fl_make_model).postDelayed({
            findViewById<FrameLayout>(R.id.fl_make_model).visibility = View.VISIBLE
        }, 100)
    }

    /**
     * Hides the panel container, brings the operations bar back and clears the panel history.
     */
    fun resetToOperations() {
        findViewById<FrameLayout>(R.id.fl_make_model).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_make_op).visibility = View.VISIBLE
        fragmentHistory.clear()
    }

    /**
     * A resource id of 0 hides the overlay, and that also excludes it from preview and save. Any
     * other id loads that image into iv_make2 and shows it.
     */
    fun setOverlayImage(imageResId: Int) {
        findViewById<ImageView>(R.id.iv_make2).visibility = if (imageResId != 0) {
            findViewById<ImageView>(R.id.iv_make2).setImageResource(imageResId)
            View.VISIBLE
        } else {
            View.GONE
        }
    }
    /**
     * Unlike the other panels, this one does not hide the operations bar here.
     */
    fun showTemplateFragment(typePath: String) {
        showFragment(templateFragment)
        fragmentHistory.addLast(templateFragment)

        // loadTypePath is posted 100 ms later because the commit in showFragment has not run yet.
        // Any view's handler could post it, and the filter button is the one used.
        findViewById<QMUIAlphaImageButton>(R.id.btn_make_filter).postDelayed({
            templateFragment.loadTypePath(typePath)
        }, 100)
    }

    fun loadWallpaper(wallpaper: String) {
        Glide.with(this).load("file:///android_asset/${wallpaper}").into(findViewById<ImageView>(R.id.iv_make1))
    }

}
