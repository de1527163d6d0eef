/*
 * Loads the category list from a JSON asset each time the view is built and shows it as a
 * two-column grid with a cover, title and count per category. A tap starts OneCategoryActivity
 * with the tapped category's paths and title. The same list backs both the adapter and the click
 * handler, so positions line up.
 */
package com.bz.ziti.diy.fragment

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.bz.ziti.diy.activity.OneCategoryActivity
import com.bz.ziti.diy.activity.WallPaperActivity
import com.bz.ziti.diy.activity.WallpaperListType
import com.bz.ziti.diy.entity.WallpaperModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.melrivel.wallpager.base.BaseFragment
import com.melrivel.wallpager.util.FileUtils
import kotlinx.android.synthetic.main.fragment_static.*
import org.jetbrains.anko.support.v4.startActivity

/**
 * The 静态 tab: the categories of json/Wallpaper.json; a tap opens the category, 全部 opens
 * WallPaperActivity with every category as a tab.
 */
class StaticFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_static

    override fun initViews() {
        // Lines are joined with no separator; JSON ignores the lost line breaks between tokens, so
        // the parser sees the same content.
        val json = FileUtils.readLines(mContext, "json/Wallpaper.json").joinToString("")
        // The type token from WallpaperListType lets Gson build a list of WallpaperModel instead
        // of generic maps.
        val list = Gson().fromJson<ArrayList<WallpaperModel>>(json, WallpaperListType().type)
        val adapter = object : BaseQuickAdapter<WallpaperModel, BaseViewHolder>(R.layout.item_wallpaper1, list) {
            override fun convert(holder: BaseViewHolder, item: WallpaperModel) {
                // The cover is the category's first path, with ".mp4" turned into its "_small.gif"
                // preview; an empty category passes a null model to Glide.
                Glide.with(context).load(item.data.firstOrNull()?.replace(".mp4", "_small.gif"))
                    .centerCrop().into(holder.getView<ImageView>(R.id.qiv2_item))
                holder.setText(R.id.type, item.title)
                // Example: a category with 12 paths shows "12张".
                holder.setText(R.id.tvnum, "${item.data.size}张")
                holder.setGone(R.id.ivz, true)
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            startActivity<OneCategoryActivity>("data" to list[position].data, "name" to list[position].title)
        }
        rv_static.layoutManager = GridLayoutManager(mContext, 2)
        rv_static.adapter = adapter
        // The all-categories screen is started with no extras.
        tv_all.setOnClickListener { startActivity<WallPaperActivity>() }
    }
}
