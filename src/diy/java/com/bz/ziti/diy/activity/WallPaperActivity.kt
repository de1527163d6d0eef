package com.bz.ziti.diy.activity

import android.view.View
import com.bz.ziti.diy.R
import com.bz.ziti.diy.c.AppBaseActivity
import com.bz.ziti.diy.d.MainPagerAdapter
import com.bz.ziti.diy.entity.WallpaperModel
import com.bz.ziti.diy.e.BaseFragment
import com.bz.ziti.diy.f.WallpaperRepository
import com.bz.ziti.diy.i.AssetReader
import g.d.b.f_2
import g.d.b.z.a
import kotlinx.android.synthetic.main.activity_wapper.*

class WallPaperActivity : AppBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_wapper;
    }

    override fun init() {
        qmui_top_bar.u("壁纸")
        qmui_top_bar.h().setOnClickListener { finish() }
        val json = AssetReader.readText(this, "json/Wallpaper.json")
        val list =
            f_2().j<ArrayList<WallpaperModel>>(json, WallpaperListType().e())
        // When true, only the first category is shown and the tab strip is hidden, which needs at
        // least one entry in the list.
        val boolean = intent.getBooleanExtra("bool", false)
        val titles = ArrayList<String>()
        val fragments = ArrayList<BaseFragment>()
        if (boolean) {
            val it = list[0]
            titles.add(it.title)
            fragments.add(WallpaperRepository.newInstance(it.data))
            stl_category_item.visibility = View.GONE


        } else {
            list.forEach {
                titles.add(it.title)
                fragments.add(WallpaperRepository.newInstance(it.data))
            }
        }
        qvp_wall_paper.adapter = MainPagerAdapter(supportFragmentManager, fragments, titles)
        stl_category_item.setViewPager(qvp_wall_paper)
        val pos = intent.getIntExtra("position", 0)
        // Position 0 is the default; other positions are posted so the jump happens after the
        // adapter is attached.
        if (pos != 0) {
            qvp_wall_paper.post {
                qvp_wall_paper.P(pos, false)
            }
        }

    }
}

// Carries the generic list type for JSON parsing
class WallpaperListType : a<ArrayList<WallpaperModel>>() {

}
