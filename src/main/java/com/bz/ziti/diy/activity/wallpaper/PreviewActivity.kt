/*
 * Previews a wallpaper taken either from the in-memory picture in PictureUtils or from a path
 * extra, and uses the picture when both exist; a caller that wants its path shown must clear
 * PictureUtils.picture first, as ListActivity does.
 */
package com.bz.ziti.diy.activity.wallpaper

import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.bz.ziti.diy.util.PictureUtils
import com.melrivel.wallpager.base.BaseActivity
import kotlinx.android.synthetic.main.activity_wallpaper_preview.*

/**
 * 预览壁纸页
 */
class PreviewActivity : BaseActivity() {

    override fun initViews() {
        val path: String? = intent.getStringExtra("path")
        // The screen closes only when neither source is available.
        if (path.isNullOrEmpty() && PictureUtils.picture == null) {
            finish()
            return
        }

        // a picture handed over in memory takes precedence over the path
        if (PictureUtils.picture != null) {
            Glide.with(this).load(PictureUtils.picture)
                .into(main_wallpaper_preview_iv)
        } else {
            Glide.with(this).load(path).into(main_wallpaper_preview_iv)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_wallpaper_preview

    override fun isTopBarVisible(): Boolean = false
}
