/*
 * Shows one dynamic wallpaper category as a two-column staggered grid. The title comes from the
 * "name" extra and the items from the "data" string list. Tapping an item opens ShowActivity with
 * the list and the tapped index. Unlike the static category screen, it has no header image and no
 * starting scroll position.
 */
package com.bz.ziti.diy.activity

import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.ad.AdActivity
import com.bz.ziti.diy.adapter.WallpaperAdapter
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlinx.android.synthetic.main.activity_one_dynamic_category.*
import org.jetbrains.anko.startActivity

class OneDynamicCategoryActivity : AdActivity() {
    override fun getLayoutId(): Int = R.layout.activity_one_dynamic_category

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // The title is set before the list check, so it shows even when there are no items.
        topBar.setTitle(intent.getStringExtra("name"))
        val typeData = intent.getStringArrayListExtra("data")
        // A null or empty list returns before any adapter is created, leaving only the titled top
        // bar.
        if (typeData.isNullOrEmpty()) {
            return
        }
        val adapter = WallpaperAdapter(R.layout.item_wallpaper1).apply {
            // Uses the same sizing as the static category grid: half of the screen width minus 48
            // dp, with height scaled by 284/164.
            val width = (QMUIDisplayHelper.getScreenWidth(this@OneDynamicCategoryActivity) - QMUIDisplayHelper.dpToPx(48)) / 2
            setItemSize(width, 284 * width / 164)
        }
        adapter.setList(typeData)
        adapter.setOnItemClickListener(object : com.chad.library.adapter.base.listener.OnItemClickListener {
            override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
                startActivity<ShowActivity>("data" to typeData,
                        "position" to position)
            }
        })

        rv_detail.run {
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            this.adapter = adapter
        }
    }
}
