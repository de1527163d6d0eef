package com.bz.ziti.diy.activity

import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bz.ziti.diy.R
import com.bz.ziti.diy.ad.AppBaseActivity
import com.bz.ziti.diy.adapter.WallpaperAdapter
import g.i.a.p.e_2
import kotlinx.android.synthetic.main.activity_one_dynamic_category.*
import org.jetbrains.anko.startActivity

class OneDynamicCategoryActivity : AppBaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_one_dynamic_category

    override fun init() {
        topBar.h().setOnClickListener {
            finish()
        }
        // The title is set before the empty check, so the name still shows when there is no data.
        topBar.u(intent.getStringExtra("name"))
        val typeData = intent.getStringArrayListExtra("data")
        // Without data the grid never gets an adapter and stays empty.
        if (typeData.isNullOrEmpty()) {
            return
        }
        val adapter = WallpaperAdapter(R.layout.item_wallpaper1).apply {
            // Sizing is the same as in OneCategoryActivity: two columns, height = 284 * width /
            // 164, e.g. width 468 gives 810.
            val width = (e_2.h(this@OneDynamicCategoryActivity) - e_2.b(48)) / 2
            setItemSize(width, 284 * width / 164)
        }
        adapter.H(typeData)
        adapter.M(object : com.chad.library.a.a.c.d {
            override fun a(adapter: com.chad.library.a.a.a<*, *>, view: View, position: Int) {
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
