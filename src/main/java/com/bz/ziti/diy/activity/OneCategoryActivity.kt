/*
 * Shows one category of wallpapers from the "data" string list extra. A header image comes from
 * the first entry, the title from the "name" extra, and all entries fill a two-column staggered
 * grid. Tapping an item opens ShowActivity with the whole list and the tapped index. A "position"
 * extra above 0 scrolls the grid to that item after layout.
 */
package com.bz.ziti.diy.activity

import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.melrivel.wallpager.ad.AdActivity
import com.bz.ziti.diy.adapter.WallpaperAdapter
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlinx.android.synthetic.main.activity_one_category.*
import org.jetbrains.anko.startActivity

class OneCategoryActivity : AdActivity() {
    override fun getLayoutId(): Int = R.layout.activity_one_category

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        val typeData = intent.getStringArrayListExtra("data")
        // A missing or empty list returns early, leaving the header, name and grid unset.
        if (typeData.isNullOrEmpty()) {
            return
        }
        val firstPath = typeData[0]
        // A video entry is loaded as the same path with "_small.gif" in place of ".mp4", e.g.
        // a/b.mp4 becomes a/b_small.gif; other paths load unchanged.
        val url = if (firstPath.contains(".mp4")) {
            firstPath.replace(".mp4", "_small.gif")
        } else {
            firstPath
        }
        Glide.with(this).load(url).centerCrop()
                .into(iv_one_category)
        tv_type_name.text = intent.getStringExtra("name")

        val adapter = WallpaperAdapter(R.layout.item_wallpaper1).apply {
            // Two equal columns split the screen width minus 48 dp. Height keeps 164:284,
            // multiplied before dividing, e.g. 1080 and 144 give width 468, height 810.
            val width = (QMUIDisplayHelper.getScreenWidth(this@OneCategoryActivity) - QMUIDisplayHelper.dpToPx(48)) / 2
            setItemSize(width, 284 * width / 164)
        }
        adapter.setList(typeData)
        adapter.setOnItemClickListener(object : com.chad.library.adapter.base.listener.OnItemClickListener {
            override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Passes the full list and the tapped index to ShowActivity.
                startActivity<ShowActivity>("data" to typeData,
                        "position" to position)
            }
        })

        rv_detail.run {
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            this.adapter = adapter
        }
        val position = intent.getIntExtra("position", 0)
        // Position 0 needs no scroll. Larger values are posted so the scroll runs after the
        // RecyclerView has laid out the adapter that was just set.
        if (position > 0) {
            rv_detail.post {
                rv_detail.scrollToPosition(position)
            }
        }
    }
}
