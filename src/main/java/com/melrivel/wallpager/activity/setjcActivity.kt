/*
 * Shows a screen with a top bar holding a back button and a title, above a banner that does not
 * loop and pages through the icons from WallpaperUtils.getSetIcons(), one image per page loaded by
 * Glide.
 */
package com.melrivel.wallpager.activity

import android.content.Context
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.util.WallpaperUtils
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import kotlinx.android.synthetic.main.activity_jc.*
import org.jetbrains.anko.startActivity

class setjcActivity : AdActivity() {
    companion object {
        /**
         * With a null context the safe call skips starting the activity, and nothing happens.
         */
        fun start(context: Context?) {
            context?.startActivity<setjcActivity>()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_jc;
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.setTitle("充电设置教程")

        val setIcons = WallpaperUtils.getSetIcons()
        // The cast is unchecked, so it relies on the layout's banner view really taking Int items
        // through a BannerImageAdapter.
        val bannerLayout = bannerLayout1 as Banner<Int, BannerImageAdapter<Int>>
        // The banner is tied to the activity lifecycle, auto-loop is off, and mindicator is set as
        // the indicator with false, so the banner does not attach it inside itself.
        bannerLayout.addBannerLifecycleObserver(activity)
            .isAutoLoop(false).setIndicator(mindicator, false)
        bannerLayout.setAdapter(object : BannerImageAdapter<Int>(setIcons) {
            override fun onBindView(
                holder: BannerImageHolder,
                data: Int,
                position: Int,
                size: Int
            ) {
                // data is an Int passed straight to Glide's load, which treats it as a resource
                // id.
                Glide.with(activity).load(data).into(holder.imageView)
            }

        })
        // 处理页面滑动，如果不需要直接注释即可
        bannerLayout.addOnPageChangeListener(PageChangeLogger())
    }


}
