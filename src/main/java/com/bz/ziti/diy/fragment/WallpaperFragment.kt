/*
 * Per-category page that receives its paths through fragment arguments set by newInstance. It
 * shows them in a two-column WallpaperAdapter grid and opens ShowActivity at the tapped position.
 */
package com.bz.ziti.diy.fragment

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.bz.ziti.diy.R
import com.bz.ziti.diy.activity.ShowActivity
import com.bz.ziti.diy.adapter.WallpaperAdapter
import com.melrivel.wallpager.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_wallpaper.*
import org.jetbrains.anko.support.v4.startActivity

/**
 * One category's page of WallPaperActivity: a grid of its wallpaper paths; a tap opens ShowActivity.
 */
class WallpaperFragment : BaseFragment() {

    companion object {
        /**
         * Fragment arguments survive re-creation of the fragment, unlike constructor parameters,
         * so the list travels here under the "data" key.
         */
        fun newInstance(data: ArrayList<String>) = WallpaperFragment().apply {
            arguments = Bundle().apply { putStringArrayList("data", data) }
        }
    }

    override fun getLayoutId() = R.layout.fragment_wallpaper

    override fun initViews() {
        val data = requireArguments().getStringArrayList("data") ?: arrayListOf()
        // Built without a listener, so the adapter runs in path mode and shows ".mp4" entries by
        // their GIF preview.
        val adapter = WallpaperAdapter(R.layout.item_wallpaper1)
        adapter.setList(data)
        // ShowActivity receives the whole list together with the tapped index.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity<ShowActivity>("data" to data, "position" to position)
        }
        rv_wallpaper.layoutManager = GridLayoutManager(mContext, 2)
        rv_wallpaper.adapter = adapter
    }
}
