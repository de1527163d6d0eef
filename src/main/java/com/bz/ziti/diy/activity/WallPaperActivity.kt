/*
 * Builds a tabbed wallpaper screen from json/Wallpaper.json. The file is read through FileUtils,
 * and Gson parses it into WallpaperModel entries using WallpaperListType. Each entry becomes a
 * tab, with its title and a WallpaperFragment built from its data. With the "bool" extra set, only
 * the first entry is shown and the tab strip is hidden. The "position" extra picks the tab that
 * opens first.
 */
package com.bz.ziti.diy.activity

import android.view.View
import com.bz.ziti.diy.R
import com.bz.ziti.diy.entity.WallpaperModel
import com.bz.ziti.diy.fragment.WallpaperFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.FragmentAdapter
import com.melrivel.wallpager.base.BaseFragment
import com.melrivel.wallpager.util.FileUtils
import kotlinx.android.synthetic.main.activity_wapper.*

class WallPaperActivity : AdActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_wapper;
    }

    override fun init() {
        qmui_top_bar.setTitle("壁纸")
        qmui_top_bar.addLeftBackImageButton().setOnClickListener { finish() }
        // The lines are joined with no separator. That only drops the line breaks, which JSON does
        // not need between tokens.
        val json = FileUtils.readLines(this, "json/Wallpaper.json").joinToString("")
        val list =
            Gson().fromJson<ArrayList<WallpaperModel>>(json, WallpaperListType().type)
        val firstOnly = intent.getBooleanExtra("bool", false)
        val titles = ArrayList<String>()
        val fragments = ArrayList<BaseFragment>()
        // Single-category mode builds exactly one fragment, so the title and fragment lists stay
        // the same length.
        if (firstOnly) {
            val it = list[0]
            titles.add(it.title)
            fragments.add(WallpaperFragment.newInstance(it.data))
            stl_category_item.visibility = View.GONE


        } else {
            list.forEach {
                titles.add(it.title)
                fragments.add(WallpaperFragment.newInstance(it.data))
            }
        }
        qvp_wall_paper.adapter = FragmentAdapter(supportFragmentManager, fragments, titles)
        // The tab strip takes its titles from the pager adapter, so the adapter has to be set
        // first.
        stl_category_item.setViewPager(qvp_wall_paper)
        val pos = intent.getIntExtra("position", 0)
        if (pos != 0) {
            // Posting delays the jump until after init returns, when the pager already has its
            // adapter and pages.
            qvp_wall_paper.post {
                qvp_wall_paper.setCurrentItem(pos, false)
            }
        }

    }
}

// Carries the generic list type for JSON parsing
class WallpaperListType : TypeToken<ArrayList<WallpaperModel>>() {

}
